/*
 * Runs the onboarding questionnaire as a sequence of fragments in the viewpagerOnboarding
 * container. Each entry in the view model's onBoardingResourceDataList is mapped by its type and
 * subType to a fragment class. currentFragmentIndex is the cursor that every handler shares. Next
 * only asks the shown fragment to save; the cursor moves on when setOnDataUpdated is called, while
 * Skip moves it directly. Once the cursor reaches the list size, a check-in is recorded and
 * HomeActivity is opened. onBoardingDetailsChanged must run before any button is used, because
 * typeList is lateinit and all the handlers read it.
 */
package com.seltafen.fitness.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.utils.CheckInUtils
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnBoardingCheckinListener
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnBodyFatCalculated
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.model.enumeration.ElementType
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractOnBoardingActivity
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel.OnBoardingDataList
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.checkin.useCases.UploadCheckInImagesUseCase
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.FragmentListener
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.onboarding.fragments.BmrTileFragment
import com.seltafen.fitness.ui.onboarding.fragments.DateFragment
import com.seltafen.fitness.ui.onboarding.fragments.FlexBoxFragment
import com.seltafen.fitness.ui.onboarding.fragments.FreeTextFragment
import com.seltafen.fitness.ui.onboarding.fragments.PhotosFragment
import com.seltafen.fitness.ui.onboarding.fragments.ScaleFragment
import com.seltafen.fitness.ui.onboarding.fragments.TextFieldFragment
import com.seltafen.fitness.ui.onboarding.fragments.TileFragment
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.hubspot.HubSpotManager
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.activity_on_boarding_user_input.*
import org.koin.android.ext.android.inject
import java.util.EnumMap
import java.util.UUID
import kotlin.math.roundToInt

const val RC_ON_BOARDING = 0xABCD
const val IS_SKIPPING = "is_skipping"

/**
 * Implements several callback interfaces, so the fragments it hosts can report answer validity,
 * photo choices, body-fat results, save completion and being shown back to this activity.
 */
class OnBoardingActivity : AbstractOnBoardingActivity(), FragmentNavigation,
    OnDataUpdated, OnBoardingCheckinListener, OnDataSelected, FragmentListener,
    OnBodyFatCalculated {

    /**
     * Position of the shown question in onBoardingResourceDataList. It ranges from 0 to size
     * inclusive, and a value equal to size means past the last question, which triggers completion
     * and the check-in.
     */
    private var currentFragmentIndex: Int = 0
    /**
     * Assigned only in onBoardingDetailsChanged. Any click handler or progress update that reads
     * it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var typeList: OnBoardingDataList
    /**
     * Set to true by Skip on a PHOTOS question and reset to false by Next on one. At the end of
     * the list it decides whether the check-in carries images.
     */
    private var isUploadPhotosQuestionSkipped = false
    /**
     * Resolved lazily through Koin on first use, which happens in addAndUploadCheckInImages.
     */
    private val uploadCheckInImageUseCase: UploadCheckInImagesUseCase by inject()

    override fun getLayoutRes(): Int {
        return R.layout.activity_on_boarding_user_input
    }

    /**
     * Keeps the chosen photo paths on the view model, where addAndUploadCheckInImages and
     * showImagesInGallery read them once the questionnaire ends.
     */
    override fun onPhotoClicked(imageHashMap: EnumMap<ProgressImageType, String>) {
        viewModel.imageHashMap = imageHashMap
    }

    /**
     * Fragments report whether the current answer is acceptable. While it is not, Next is disabled
     * and drawn at half opacity.
     */
    override fun onDataSelected(isTrue: Boolean) {
        if (isTrue) {
            btnNext.alpha = 1f
            btnNext.isEnabled = true
        } else {
            btnNext.alpha = 0.5f
            btnNext.isEnabled = false
        }
    }

    override fun navigationBarColor(): Int {
        return R.color.off_white
    }

    override fun statusBarColor(): Int {
        return R.color.off_white
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun setBackAndForthListeners() {
        btnNext.setOnClickListener {
            // The type and subType are captured before any save call, so the fast sign-up check at
            // the end still refers to the question just answered. This holds even if saving moved
            // the cursor synchronously through setOnDataUpdated.
            val type =
                typeList.onBoardingResourceDataList[currentFragmentIndex].type
            var subType =
                typeList.onBoardingResourceDataList[currentFragmentIndex].subType

            // The fragment in the container is cast to the class that goForward and
            // openCurrentFragment create for this type. The casts are unchecked (as T?), so a
            // different fragment class here throws ClassCastException. All three mappings must
            // change together.
            when (
                typeList.onBoardingResourceDataList[currentFragmentIndex].type
            ) {
                // FREE_TEXT and PROFILE share the subtype dispatch. The else branch saves only
                // when the fragment really is a FreeTextFragment, so any other fragment is left
                // untouched instead of being cast.
                QuestionType.FREE_TEXT.value, QuestionType.PROFILE.value -> {

                    when (
                        typeList.onBoardingResourceDataList[currentFragmentIndex].subType
                    ) {
                        SUBTYPES.HEIGHT.value -> {
                            val fragment: TextFieldFragment? =
                                supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as TextFieldFragment?
                            fragment?.saveDataToFirestore()
                        }
                        SUBTYPES.DOB.value -> {
                            val fragment: DateFragment? =
                                supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as DateFragment?
                            fragment?.saveDataToFirestore()
                        }
                        SUBTYPES.GENDER.value -> {
                            val fragment: TileFragment? =
                                supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as TileFragment?
                            fragment?.saveDataToFirestore()
                        }
                        else -> {
                            val fragment: Fragment? =
                                supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding)
                            if(fragment is FreeTextFragment){
                                fragment?.saveDataToFirestore()
                            }
                        }
                    }
                }
                QuestionType.SINGLE_SELECT.value, QuestionType.MULTI_SELECT.value -> {
                    val fragment: TileFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as TileFragment?
                    fragment?.saveDataToFirestore()
                }
                QuestionType.BMR.value -> {
                    val fragment: BmrTileFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as BmrTileFragment?
                    fragment?.saveDataToFirestore()
                }
                QuestionType.MEASURABLES.value -> {
                    val fragment: TextFieldFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as TextFieldFragment?
                    fragment?.saveDataToFirestore()
                }
                QuestionType.PHOTOS.value -> {
                    // Clears an earlier Skip on this question, so answering it now leads to the
                    // image check-in path.
                    isUploadPhotosQuestionSkipped = false
                    val fragment: PhotosFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as PhotosFragment?
                    fragment?.saveDataToFirestore()
                }
                QuestionType.START_DATE.value -> {
                    val fragment: DateFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as DateFragment?
                    fragment?.saveDataToFirestore()
                }

                QuestionType.SCALE.value -> {
                    val fragment: ScaleFragment? =
                        supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as ScaleFragment?
                    fragment?.saveDataToFirestore()
                }
            }

            // This does nothing unless the cursor already equals the list size. For example, with
            // 5 questions it acts only at index 5.
            updateCheckInIfApplicable()

            // With fast sign-up on, answering the PROFILE/NAME question ends onboarding right away
            // as skipped.
            if (viewModel.fastSignUpEnabled() && type == QuestionType.PROFILE.value &&
                subType == SUBTYPES.NAME.value
            ) {
                completeLater()
            }
        }

        tvSkip.setOnClickListener {
            // The bound check makes Skip a no-op once the cursor is past the last question.
            if (typeList.onBoardingResourceDataList.size > currentFragmentIndex) {
                val type =
                    typeList.onBoardingResourceDataList[currentFragmentIndex].type
                when (type) {
                    // The question type is compared against ElementType.FLEXBOX's value. A
                    // FlexBoxFragment is asked to undo its unsaved choices before the page is
                    // left.
                    ElementType.FLEXBOX.value -> {
                        val fragment: FlexBoxFragment? =
                            supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as FlexBoxFragment?
                        fragment?.removeChangesOnSkip()
                    }
                    else -> {
                        if (type == QuestionType.PHOTOS.value)
                            isUploadPhotosQuestionSkipped = true
                    }
                }
                // The cursor is advanced first, so that on the last question it reaches the list
                // size. updateCheckInIfApplicable then sees the end and records the check-in.
                goForward()
                updateCheckInIfApplicable()
            }
        }

        tvSkipAll.setOnClickListener {
            completeLater()
        }

        btnBack.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Hides the keyboard, logs the skip events and completes onboarding with isSkipped = true.
     * That flag suppresses the "completed" events and still opens home.
     */
    private fun completeLater() {
        KeyboardUtil.hideKeyboard(this)
        AnalyticsUtils.logEvent("onboarding_skipped")
        HubSpotManager.logHubSpotEvent("client_onboarding_skipped")
        markOnboardingCompleted(true)
    }

    /**
     * Acts only when the cursor is one past the last question. If the photos question was skipped,
     * the check-in is added without image data and with an empty image name; otherwise the images
     * path is taken.
     */
    private fun updateCheckInIfApplicable() {
        if (currentFragmentIndex == typeList.onBoardingResourceDataList.size) {
            if (isUploadPhotosQuestionSkipped) {
                viewModel.addCheckIn("00000000", null, "")
            } else
                addAndUploadCheckInImages()
        }
    }

    /**
     * A fresh random UUID names this image set. The same id keys the compressed image map, and
     * "<id>.jpg" is passed as the image name. The check-in is added before the upload starts and
     * before the gallery is updated.
     */
    private fun addAndUploadCheckInImages() {
        val id = UUID.randomUUID().toString()
        val imageDataMap = CheckInUtils.getCompressedImageMap(id, viewModel.imageHashMap)
        val imagesString: String = "${id}.jpg"
        viewModel.addCheckIn("00000000", imageDataMap, imagesString)
        uploadCheckInImageUseCase.execute(imageDataMap)
        showImagesInGallery(viewModel.imageHashMap)
    }

    /**
     * Collects the FRONT, SIDE and BACK paths in that order, skipping null or empty entries. For
     * example, with only FRONT and BACK set, the gallery gets a two-element array [front, back].
     */
    private fun showImagesInGallery(imageHashMap: EnumMap<ProgressImageType, String>) {
        val list = ArrayList<String>()
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.FRONT]))
            list.add(imageHashMap[ProgressImageType.FRONT]!!)
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.SIDE]))
            list.add(imageHashMap[ProgressImageType.SIDE]!!)
        if (!TextUtils.isEmpty(imageHashMap[ProgressImageType.BACK]))
            list.add(imageHashMap[ProgressImageType.BACK]!!)
        viewModel.showImagesInGallery(list.toTypedArray())
    }

    /**
     * This callback is what moves the questionnaire forward after a fragment reports that its data
     * was updated.
     */
    override fun setOnDataUpdated() {
        goForward()
    }

    /**
     * Advances the cursor without letting it exceed the list size, then shows the fragment for the
     * new question with slide animations. Once the cursor equals the size, onboarding completes.
     * For example, with size 3 and index 2, the index becomes 3 and markOnboardingCompleted runs.
     * For a type not listed below, the index still moves but no fragment is started.
     */
    private fun goForward() {
        if (currentFragmentIndex < typeList.onBoardingResourceDataList.size) {
            currentFragmentIndex += 1
        }
        if (currentFragmentIndex < typeList.onBoardingResourceDataList.size) {
            when (
                typeList.onBoardingResourceDataList[currentFragmentIndex].type
            ) {
                QuestionType.FREE_TEXT.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        FreeTextFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                QuestionType.MEASURABLES.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        TextFieldFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                QuestionType.SINGLE_SELECT.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        TileFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                QuestionType.MULTI_SELECT.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        TileFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                QuestionType.BMR.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        BmrTileFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                // The PROFILE subtypes map as follows: HEIGHT to a text field, DOB to a date,
                // GENDER to tiles, and anything else to free text. This mirrors the save dispatch
                // in the Next handler.
                QuestionType.PROFILE.value -> {
                    when (
                        typeList.onBoardingResourceDataList[currentFragmentIndex].subType
                    ) {
                        SUBTYPES.HEIGHT.value -> {
                            startFragment(
                                this,
                                R.id.viewpagerOnboarding,
                                TextFieldFragment.newInstance(
                                    currentFragmentIndex,
                                ),
                                enterAnimation = R.animator.slide_in_left,
                                exitAnimation = R.animator.slide_out_left,
                                popEnter = R.animator.slide_out_right,
                                popExit = R.animator.slide_in_right
                            )
                        }
                        SUBTYPES.DOB.value -> {
                            startFragment(
                                this,
                                R.id.viewpagerOnboarding,
                                DateFragment.newInstance(
                                    currentFragmentIndex,
                                ),
                                enterAnimation = R.animator.slide_in_left,
                                exitAnimation = R.animator.slide_out_left,
                                popEnter = R.animator.slide_out_right,
                                popExit = R.animator.slide_in_right
                            )
                        }
                        SUBTYPES.GENDER.value -> {
                            startFragment(
                                this,
                                R.id.viewpagerOnboarding,
                                TileFragment.newInstance(
                                    currentFragmentIndex,
                                ),
                                enterAnimation = R.animator.slide_in_left,
                                exitAnimation = R.animator.slide_out_left,
                                popEnter = R.animator.slide_out_right,
                                popExit = R.animator.slide_in_right
                            )
                        }
                        else -> {
                            startFragment(
                                this,
                                R.id.viewpagerOnboarding,
                                FreeTextFragment.newInstance(
                                    currentFragmentIndex,
                                ),
                                enterAnimation = R.animator.slide_in_left,
                                exitAnimation = R.animator.slide_out_left,
                                popEnter = R.animator.slide_out_right,
                                popExit = R.animator.slide_in_right
                            )
                        }
                    }
                }
                QuestionType.PHOTOS.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        PhotosFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
                QuestionType.START_DATE.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        DateFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }

                QuestionType.SCALE.value -> {
                    startFragment(
                        this,
                        R.id.viewpagerOnboarding,
                        ScaleFragment.newInstance(
                            currentFragmentIndex,
                        ),
                        enterAnimation = R.animator.slide_in_left,
                        exitAnimation = R.animator.slide_out_left,
                        popEnter = R.animator.slide_out_right,
                        popExit = R.animator.slide_in_right
                    )
                }
            }
        } else {
            // Reached both when Next or Skip passes the last question and when setOnDataUpdated
            // fires on it. In either case the completion is not flagged as skipped.
            markOnboardingCompleted()
        }
    }

    /**
     * Records completion on the view model, then logs the "completed" events only when onboarding
     * was not skipped. It then opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
     * activity, so back does not return here.
     */
    private fun markOnboardingCompleted(isSkipped: Boolean = false) {
        viewModel.updateOnBoardingComplete(isSkipped)
        if (!isSkipped) {
            HubSpotManager.logHubSpotEvent("client_onboarding_completed")
            AnalyticsUtils.logEvent("onboarding_completed")
        }
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // These question fragments use no text input, so the keyboard is forced hidden when any of
        // them attaches.
        if (fragment is PhotosFragment || fragment is DateFragment || fragment is TileFragment || fragment is BmrTileFragment) {
            KeyboardUtil.alwaysHideKeyboard(this)
        }
    }

    /**
     * Receives the question list and resume position from the view model. Both branches of the
     * conditional yield startPos, so the cursor always starts at startPos. The pages are then
     * rebuilt up to that point.
     */
    override fun onBoardingDetailsChanged(typeList: OnBoardingDataList) {
        this.typeList = typeList
        currentFragmentIndex = if (typeList.startPos == 0) 0 else typeList.startPos
        openCurrentFragment(typeList)
    }

    // Opens every question up to the current one, earlier ones flagged as already answered.
    @Suppress("SENSELESS_COMPARISON")
    private fun openCurrentFragment(typeList: OnBoardingDataList) {
        // The range is inclusive, so pages 0 through the cursor are all created. getOrNull means
        // that a startPos beyond the list produces no fragment for the missing entries instead of
        // throwing. The second newInstance argument is true for every page except the last one
        // created.
        for (index in 0..currentFragmentIndex) {
            val type =
                typeList.onBoardingResourceDataList.getOrNull(index)?.type
            type?.let {
                when (type) {
                    QuestionType.FREE_TEXT.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            FreeTextFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.MEASURABLES.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            TextFieldFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.SINGLE_SELECT.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            TileFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.MULTI_SELECT.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            TileFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.BMR.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            BmrTileFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.PROFILE.value -> {
                        // Indexing directly is within bounds here, because a non-null type from
                        // getOrNull implies the index exists.
                        when (typeList.onBoardingResourceDataList[index].subType) {
                            SUBTYPES.HEIGHT.value -> {
                                startFragment(
                                    this,
                                    R.id.viewpagerOnboarding,
                                    TextFieldFragment.newInstance(
                                        index, (index != currentFragmentIndex)
                                    ),
                                    exitAnimation = R.animator.slide_out_left,
                                    popEnter = R.animator.slide_out_right
                                )
                            }
                            SUBTYPES.DOB.value -> {
                                startFragment(
                                    this,
                                    R.id.viewpagerOnboarding,
                                    DateFragment.newInstance(
                                        index, (index != currentFragmentIndex)
                                    ),
                                    enterAnimation = R.animator.slide_in_left,
                                    exitAnimation = R.animator.slide_out_left,
                                    popEnter = R.animator.slide_out_right,
                                    popExit = R.animator.slide_in_right
                                )
                            }
                            SUBTYPES.GENDER.value -> {
                                startFragment(
                                    this,
                                    R.id.viewpagerOnboarding,
                                    TileFragment.newInstance(
                                        index, (index != currentFragmentIndex)
                                    ),
                                    enterAnimation = R.animator.slide_in_left,
                                    exitAnimation = R.animator.slide_out_left,
                                    popEnter = R.animator.slide_out_right,
                                    popExit = R.animator.slide_in_right
                                )
                            }
                            else -> {
                                startFragment(
                                    this,
                                    R.id.viewpagerOnboarding,
                                    FreeTextFragment.newInstance(
                                        index, (index != currentFragmentIndex)
                                    ),
                                    exitAnimation = R.animator.slide_out_left,
                                    popEnter = R.animator.slide_out_right
                                )
                            }
                        }
                    }
                    QuestionType.PHOTOS.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            PhotosFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right
                        )
                    }
                    QuestionType.START_DATE.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            DateFragment.newInstance(
                                index, index != currentFragmentIndex
                            ),
                            enterAnimation = R.animator.slide_in_left,
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right,
                            popExit = R.animator.slide_in_right
                        )
                    }

                    QuestionType.SCALE.value -> {
                        startFragment(
                            this,
                            R.id.viewpagerOnboarding,
                            ScaleFragment.newInstance(
                                index, (index != currentFragmentIndex)
                            ),
                            enterAnimation = R.animator.slide_in_left,
                            exitAnimation = R.animator.slide_out_left,
                            popEnter = R.animator.slide_out_right,
                            popExit = R.animator.slide_in_right
                        )
                    }
                }
            }
        }
    }

    /**
     * Refreshes the chrome for the current question. Back is hidden on the first question, Skip is
     * shown only when optional is exactly true (null counts as required), and Skip all is hidden
     * on the PROFILE/NAME question. The progress bar is set to the given position as a percentage
     * of the list size. For example, 3 of 10 gives 30, and 0 is raised to 2 so the bar is never
     * drawn empty.
     */
    private fun updateProgressDetails(progress: Int) {

        if (currentFragmentIndex == 0) {
            btnBack.visibility = View.INVISIBLE
        } else {
            btnBack.visibility = View.VISIBLE
        }
        val typeList = this.typeList
        if (typeList.onBoardingResourceDataList.size > currentFragmentIndex) {
            if (typeList.onBoardingResourceDataList[currentFragmentIndex].optional == true
            ) {
                tvSkip.visibility = View.VISIBLE
            } else {
                tvSkip.visibility = View.INVISIBLE
            }
        } else {
            tvSkip.visibility = View.INVISIBLE
        }


        if (typeList.onBoardingResourceDataList[currentFragmentIndex].type == QuestionType.PROFILE.value
        ) {
            if (typeList.onBoardingResourceDataList[currentFragmentIndex].subType == SUBTYPES.NAME.value
            ) {
                tvSkipAll.visibility = View.INVISIBLE
                // On the name question, new users also lose the per-question Skip, so they have to
                // answer it.
                if (viewModel.isNewUser)
                    tvSkip.visibility = View.INVISIBLE
            } else {
                tvSkipAll.isEnabled = true
                tvSkipAll.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black
                    )
                )
                tvSkipAll.visibility = View.VISIBLE
            }
        } else {
            tvSkipAll.isEnabled = true
            tvSkipAll.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.black
                )
            )
            tvSkipAll.visibility = View.VISIBLE
        }
        val size = typeList.onBoardingResourceDataList.size.toFloat()
        progressOnBoarding.max = 100
        var getProgress = ((progress.toFloat() / size) * 100).roundToInt()
        if (getProgress == 0) {
            getProgress = 2
        }
        progressOnBoarding.progress = getProgress
    }

    /**
     * Moves the cursor back and refreshes the buttons and progress before the default back
     * handling runs. On the first question the activity finishes instead.
     */
    override fun onBackPressed() {
        if (currentFragmentIndex != 0) {
            --currentFragmentIndex
            updateProgressDetails(currentFragmentIndex)
        } else {
            finish()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        KeyboardUtil.alwaysHideKeyboard(this)
        super.onDestroy()
    }

    /**
     * Called when a hosted fragment becomes visible. It syncs the buttons and the progress bar
     * with the cursor.
     */
    override fun onFragmentShowed() {
        updateProgressDetails(currentFragmentIndex)
    }

    /**
     * Forwards the computed value to the text field only when the current question is the
     * MEASURABLES/BODY_FAT one. The measurement map is stored on the view model in every case.
     */
    override fun onCalculated(value: String, data: HashMap<SUBTYPES, Double>) {
        val typeList = this.typeList

        if (typeList.onBoardingResourceDataList[currentFragmentIndex].type == QuestionType.MEASURABLES.value
        ) {
            if (typeList.onBoardingResourceDataList[currentFragmentIndex].subType == SUBTYPES.BODY_FAT.value
            ) {
                val fragment: TextFieldFragment? =
                    supportFragmentManager.findFragmentById(R.id.viewpagerOnboarding) as TextFieldFragment?
                fragment?.onCalculated(value)
            }
        }

        viewModel.setBodyFatMeasurementValues(data)
    }

    /**
     * Reacts to any emission, whatever its Resource state. It returns to SplashActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes, so routing starts over.
     */
    private val logoutObserver =
        Observer<Resource<Boolean>> {
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to this activity's lifecycle, so logout navigation happens only
        // while the activity is at least started.
        viewModel.logoutLiveData.observe(this, logoutObserver)
    }

    /**
     * Only asks the view model to log out. The navigation away happens in logoutObserver when
     * logoutLiveData emits.
     */
    override fun logout() {
        viewModel.logout()
    }
}
