/*
 * Turns the trainer's profile into the cell list for the about-trainer screen. getTrainerProfile
 * picks one of two sources, the assigned staff member or the current trainer, and attaches it to
 * trainerProfileCellList with the matching observer. The observer stores the profile, publishes it
 * on trainerProfileLD, saves its name under "trainer_name" and calls parseTrainerData.
 * parseTrainerData fills the header, social and footer models, and generateDisplayList wraps them
 * in cells and posts them as DataState.Success.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.modules.profile.cell.UserProfileFooter
import com.seltafen.fitness.modules.profile.cell.aboutTrainerCell.SocialItemCell
import com.seltafen.fitness.modules.profile.cell.aboutTrainerCell.TrainerHeaderCell
import com.seltafen.fitness.modules.profile.models.ProfileFooter
import com.seltafen.fitness.modules.profile.models.TrainerProfileHeader
import com.seltafen.fitness.modules.profile.models.TrainerProfileSocialItem
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.StaffWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.StaffRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.data.TrainerProfile
import com.seltafen.repository.prefs.AppPreference

class AboutTrainerViewModel(val app: Application, private val preferences: AppPreference) :
    BaseScopeViewModel(app) {
    val trainerProfileLD = MutableLiveData<TrainerProfile>()
    /**
     * This is set only by the observers, and parseTrainerData checks isInitialized before reading
     * it.
     */
    private lateinit var trainerProfile: TrainerProfile

    private val trainerObserver = Observer<Resource<TrainerWrap>> { resource ->
        if (resource.isSuccessful()) {
            // A failed read, or a successful one with no data, is skipped.
            val wrap = resource.data() ?: return@Observer
            val profile = wrap.trainer.profile
            profile?.let {
                trainerProfile = it
                // Setting value directly needs the main thread, which is where MediatorLiveData
                // calls its source observers.
                trainerProfileLD.value = it
                preferences.getSharedPrefs().edit().putString("trainer_name", it.name).apply()
                parseTrainerData()
            }
        }
    }

    private val staffObserver = Observer<Resource<StaffWrap>> { resource ->
        if (resource.isSuccessful()) {
            val wrap = resource.data() ?: return@Observer
            val staffProfiles = wrap.staff.meta
            val staffId = preferences.getTrainerId()
            // The profile is looked up by the stored trainer id, and a missing meta or a missing
            // entry leaves all state unchanged.
            val profile = staffProfiles?.get(staffId)
            profile?.let {
                trainerProfile = it
                trainerProfileLD.value = it
                preferences.getSharedPrefs().edit().putString("trainer_name", it.name).apply()
                parseTrainerData()
            }
        }
    }

    /**
     * A MediatorLiveData observes its sources only while it has an active observer itself, so the
     * profile observers run only while the UI watches this list.
     */
    val trainerProfileCellList: MediatorLiveData<DataState<List<Cell>>> by lazy {
        MediatorLiveData<DataState<List<Cell>>>()
    }

    /**
     * If the chosen repository returns null, no source is added and the list never emits. Adding
     * the same source again with a different observer makes addSource throw.
     */
    fun getTrainerProfile(isAssignTrainer : Boolean) {
        if(isAssignTrainer){
            StaffRepository.getAssignedStaffLive()?.let {
                trainerProfileCellList.addSource(
                    it, staffObserver
                )
            }
        }else {
            TrainerRepository.getCurrent()?.let {
                trainerProfileCellList.addSource(
                    it, trainerObserver
                )
            }
        }
    }

    private fun parseTrainerData() {
        if (this::trainerProfile.isInitialized) {
            val trainerProfileHeader = TrainerProfileHeader()
            trainerProfile.description?.let {
                trainerProfileHeader.description = it
            }
            trainerProfile.image?.let {
                trainerProfileHeader.image = it
            }
            trainerProfile.image_data?.let {
                trainerProfileHeader.imageData = it
            }
            trainerProfile.name?.let {
                trainerProfileHeader.name = it
            }
            trainerProfile.about?.let {
                trainerProfileHeader.title = it
            }

            val trainerProfileSocialItems = ArrayList<TrainerProfileSocialItem>()
            trainerProfile.socialLinks?.forEach {
                trainerProfileSocialItems.add(TrainerProfileSocialItem(it.link, it.name))

            }

            // In the common app, both footer links come from preferences. Otherwise they come from
            // the trainer's own profile.
            var profileFooter = ProfileFooter()

            profileFooter.leftLink = if (preferences.isCommonApp()) {
                preferences.getTermsAndConditions()
            } else {
                trainerProfile.termConditions
            }

            profileFooter.rightLink = if (preferences.isCommonApp()) {
                preferences.getPrivacyPolicy()
            } else {
                trainerProfile.privacyPolicy
            }

            // A label is set only for a non-blank link, so a missing link leaves that side of the
            // footer without text.
            if (profileFooter.leftLink.isNullOrBlank().not()) {
                profileFooter.leftText = app.resources.getString(R.string.terms_and_conditions)
            }

            if (profileFooter.rightLink.isNullOrBlank().not()) {
                profileFooter.rightText = app.resources.getString(R.string.privacy_policy)
            }
            generateDisplayList(trainerProfileHeader, trainerProfileSocialItems, profileFooter)

        }

    }

    private fun generateDisplayList(
        trainerProfileHeader: TrainerProfileHeader,
        socialItems: List<TrainerProfileSocialItem>,
        profileFooter: ProfileFooter
    ) {

        val cellList = ArrayList<Cell>()
        trainerProfileHeader.let {
            cellList.add(TrainerHeaderCell(it))
        }

        // Items with a blank link or name get no cell. The extra false argument depends on the
        // input's last index, so it is passed only when the final input item itself passes the
        // filter. For example, with three items whose third has a blank name, no cell gets it.
        socialItems.forEachIndexed { index, trainerProfileSocialItem ->
            if(trainerProfileSocialItem.link.isNullOrBlank().not()&&trainerProfileSocialItem.name.isNullOrBlank().not())
            cellList.add(
                if (index == socialItems.lastIndex) {
                    SocialItemCell(
                        trainerProfileSocialItem.name ?: "",
                        trainerProfileSocialItem.link ?: "",
                        false
                    )
                } else {
                    SocialItemCell(
                        trainerProfileSocialItem.name ?: "",
                        trainerProfileSocialItem.link ?: ""
                    )
                }
            )

        }


        // The footer cell is always appended, even when neither link is set.
        cellList.add(UserProfileFooter(profileFooter))
        // postValue hands the list to the main thread, and if two posts happen before it runs,
        // only the last list is delivered.
        trainerProfileCellList.postValue(DataState.Success(cellList))

    }


}
