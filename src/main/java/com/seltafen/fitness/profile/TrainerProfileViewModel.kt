/*
 * Builds the trainer profile screen as one ordered list of cells, fed by four repository streams:
 * the home templates, the privacy policy page, the terms page and the page settings. Each stream's
 * switchMap edits the shared profileCells list in place and then posts that same list through
 * trainerCellsLiveData, so the screen sees one combined list whichever stream fired. The streams
 * may arrive in any order. makeCells rebuilds the list but carries over existing link and TnC
 * cells, while links() removes and reinserts its own cells next to whatever category or header
 * cells are present.
 */
package com.seltafen.fitness.profile

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import com.seltafen.fitness.R
import com.seltafen.fitness.intro.IntroType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.PageContentWrap
import com.seltafen.repository.components.PageSettingsWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.PageRepository
import com.seltafen.repository.core.TemplatesRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.TemplateItem
import com.seltafen.repository.data.TemplateLayout

class TrainerProfileViewModel(val app: Application) : BaseScopeViewModel(app) {

    /**
     * Relays each value of the repository's current trainer, filled by getTrainer().
     */
    private val trainerLiveData = MutableLiveData<Resource<TrainerWrap>>()
    /**
     * Carries profileCells for every stream; postData() is the only writer in this class.
     */
    private val trainerCellsLiveData = MutableLiveData<List<Cell>>()
    /**
     * Returned as the switchMap results of privacyPolicy(), termsConditions() and links(); their
     * cell changes reach observers through trainerCellsLiveData.
     */
    private val privacyPolicyLiveData = MutableLiveData<List<Cell>>()
    private val termsConditionsLiveData = MutableLiveData<List<Cell>>()
    private val settingsLiveData = MutableLiveData<List<Cell>>()
    /**
     * Items of the ABOUT_ME layout, posted on each successful template load that has such a
     * layout.
     */
    val trainerPics = MutableLiveData<List<TemplateItem>>()
    /**
     * Shared, ordered cell list; once every part is present it reads name, header, categories,
     * social links, other links, TnC.
     */
    val profileCells = ArrayList<Cell>()

    init {
        getTrainer()
    }

    /**
     * Returns null when TrainerRepository has no current trainer stream; otherwise every emitted
     * resource is copied into trainerLiveData, which is what observers receive.
     */
    fun getTrainer(): LiveData<Resource<TrainerWrap>>? {
        return TrainerRepository.getCurrent()?.switchMap {
            trainerLiveData.postValue(it)
            trainerLiveData
        }
    }

    fun getTrainerProfile(): LiveData<List<Cell>> {
        return TemplatesRepository.getHomeTemplates().switchMap {
            if (it.isSuccessful) {
                // Only the first template is read, and within it the first layout whose type
                // equals IntroType.ABOUT_ME.vlue; a failed load or a missing layout leaves the
                // cells untouched and just returns the existing LiveData.
                val templateLayout = it.data()?.firstOrNull()?.template?.templateLayouts?.firstOrNull { it.type == IntroType.ABOUT_ME.vlue }
                templateLayout?.let {
                    trainerPics.postValue(it.templateItems.orEmpty())
                    makeCells(it)
                    postData()
                }
            }
            return@switchMap trainerCellsLiveData
        }
    }

    fun privacyPolicy(): LiveData<List<Cell>> {
        return PageRepository.observePrivacyPolicy().switchMap {
            if (it.isSuccessful) {
                // A successful resource of any other type than PageContentWrap would throw
                // ClassCastException here.
                val cell = it.data() as PageContentWrap
                // Privacy and terms share one TrainerTnCCell: the first one found gets its privacy
                // fields overwritten, and only if none exists is a new cell appended at the end,
                // without terms fields passed.
                val trainerTnCCell = profileCells.filterIsInstance<TrainerTnCCell>().firstOrNull()
                trainerTnCCell?.run {
                    privacyTitle = cell.pageContent.title
                    privacyData = cell.pageContent.content
                } ?: run {
                    profileCells.add(TrainerTnCCell(privacyTitle = cell.pageContent.title, privacyData = cell.pageContent.content))
                }
                postData()
            }
            return@switchMap privacyPolicyLiveData
        }
    }

    fun termsConditions(): LiveData<List<Cell>> {
        return PageRepository.observeTermsConditions().switchMap {
            if (it.isSuccessful) {
                val cell = it.data() as PageContentWrap
                // Same merge as privacyPolicy(), writing the terms fields instead.
                val trainerTnCCell = profileCells.filterIsInstance<TrainerTnCCell>().firstOrNull()
                trainerTnCCell?.run {
                    tncTitle = cell.pageContent.title
                    tncData = cell.pageContent.content
                } ?: run {
                    profileCells.add(TrainerTnCCell(tncTitle = cell.pageContent.title, tncData = cell.pageContent.content))
                }
                postData()
            }
            return@switchMap termsConditionsLiveData
        }
    }

    fun links():  LiveData<List<Cell>> {
        return PageRepository.observeSettings().switchMap { it ->
            if (it.isSuccessful) {
                // Old link cells are dropped first so repeated settings emissions do not pile up
                // duplicates.
                profileCells.removeAll { it is TrainerSocialLinksCell || it is TrainerOtherLinkCell }
                val settingsWrap = it.data() as PageSettingsWrap
                val trainerSocialCellCategory = profileCells.filterIsInstance<TrainerCategoryCell>()

                // Social links go after the last category cell, else after the header, else at the top
                val cell = TrainerSocialLinksCell(settingsWrap.pageSettings.socialLinks?.filter { !it.name.isNullOrEmpty() && !it.url.isNullOrEmpty() })
                if(!cell.list.isNullOrEmpty()) {
                    if (trainerSocialCellCategory.isNotEmpty()) {
                        val index = profileCells.indexOfLast { it is  TrainerCategoryCell}
                        profileCells.add(index + 1, cell)
                    } else {
                        val trainerSocialCellHeader = profileCells.filterIsInstance<TrainerHeaderCell>()
                        if (trainerSocialCellHeader.isNotEmpty()) {
                            val index = profileCells.indexOfLast { it is  TrainerHeaderCell}
                            profileCells.add(index + 1, cell)
                        } else {
                            profileCells.add(0, cell)
                        }
                    }
                }

                // Other links only need a url; the last one kept is flagged isLastItem.
                val list = mutableListOf<TrainerOtherLinkCell>()
                settingsWrap.pageSettings.otherLinks?.filter { !it.url.isNullOrEmpty() }?.forEach {
                    list.add(TrainerOtherLinkCell(it.name, it.url))
                }
                list.lastOrNull()?.isLastItem = true
                if(list.isNotEmpty()) {
                    // Placement falls back in order: after the last social cell, else after the
                    // last category, else after the last header, else at the top. Example: [Name,
                    // Header, Cat, Cat, TnC] gets the social cell at index 4 and the other links
                    // from index 5, leaving TnC last.
                    if (profileCells.isEmpty()) profileCells.addAll(0, list)
                    else {
                        val trainerSocialCells = profileCells.filterIsInstance<TrainerSocialLinksCell>()
                        if (trainerSocialCells.isNotEmpty()) {
                            val index = profileCells.indexOfLast { it is  TrainerSocialLinksCell}
                            profileCells.addAll(index + 1, list)
                        } else {
                            val trainerSocialCellCategory = profileCells.filterIsInstance<TrainerCategoryCell>()
                            if (trainerSocialCellCategory.isNotEmpty()) {
                                val index = profileCells.indexOfLast { it is  TrainerCategoryCell}
                                profileCells.addAll(index + 1, list)
                            } else {
                                val trainerSocialCellHeader = profileCells.filterIsInstance<TrainerHeaderCell>()
                                if (trainerSocialCellHeader.isNotEmpty()) {
                                    val index = profileCells.indexOfLast { it is  TrainerHeaderCell}
                                    profileCells.addAll(index + 1, list)
                                } else {
                                    profileCells.addAll(0, list)
                                }
                            }
                        }
                    }
                }

                postData()
            }
            return@switchMap settingsLiveData
        }
    }

    /**
     * Rebuilds profileCells from the layout while keeping cells owned by the page streams: link
     * cells and the TnC cell are captured before clear() and re-added after the categories, so a
     * template reload does not wipe settings or policy data.
     */
    private fun makeCells(templateLayout: TemplateLayout): List<Cell> {

        val links = profileCells.filterIsInstance<TrainerSocialLinksCell>().toMutableList<Cell>()
        links.addAll(profileCells.filterIsInstance<TrainerOtherLinkCell>())
        val tncCell = profileCells.filterIsInstance<TrainerTnCCell>().firstOrNull()

        profileCells.clear()
        profileCells.add(TrainerNameCell(templateLayout.name))
        profileCells.add(TrainerHeaderCell(templateLayout.designation, templateLayout.description))

        templateLayout.categories?.let { it ->
            if(it.enabled == true) {
                it.items?.forEach {
                    if(!it.name.isNullOrEmpty() || !it.description.isNullOrEmpty())
                        profileCells.add(TrainerCategoryCell(it.name, it.description))
                }
            }
        }
        if(links.isNotEmpty())
            profileCells.addAll(links)
        // An existing TnC cell is kept as it is; otherwise it is made from the trainer profile and
        // only when a trainer is loaded, and the page streams later overwrite its titles and text.
        if (tncCell != null) profileCells.add(tncCell)
        else TrainerRepository.getTrainer()?.run {
            profileCells.add(TrainerTnCCell(tncTitle = app.getString(R.string.termsCondition), tncData = trainer.profile?.termConditions,
                privacyTitle = app.getString(R.string.privacyPolicy), privacyData = trainer.profile?.privacyPolicy))
        }
        return profileCells
    }

    private fun postData() {
        // postValue allows this to be called from any thread; observers get the list in its order
        // at delivery.
        trainerCellsLiveData.postValue(profileCells)
    }
}
