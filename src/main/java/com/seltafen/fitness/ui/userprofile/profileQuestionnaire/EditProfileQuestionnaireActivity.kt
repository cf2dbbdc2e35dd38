/*
 * Hosts one onboarding question so it can be edited from the profile. When
 * onBoardingDetailsChanged delivers the question list, it is stored and one fragment, chosen by
 * the "questionType" extra, is added to fl_content. The save button then reads the type and
 * subtype of the question at the "questionIndex" extra, finds the fragment in fl_content and calls
 * its saveDataToFirestore. setOnDataUpdated closes the screen, and a logout emission from the view
 * model restarts at SplashActivity. Each FragmentNavigation method is overridden only to call that
 * interface's default through super<FragmentNavigation>.
 */
package com.seltafen.fitness.ui.userprofile.profileQuestionnaire

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataSelected
import com.seltafen.fitness.modules.profile.onboarding.interfaces.OnDataUpdated
import com.seltafen.fitness.modules.profile.onboarding.view.AbstractOnBoardingActivity
import com.seltafen.fitness.modules.profile.onboarding.viewmodel.OnBoardingViewModel
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.fitness.ui.core.BaseDialogFragment
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.PlainFragment
import com.seltafen.fitness.ui.onboarding.SplashActivity
import com.seltafen.fitness.ui.onboarding.fragments.BmrTileFragment
import com.seltafen.fitness.ui.onboarding.fragments.DateFragment
import com.seltafen.fitness.ui.onboarding.fragments.FreeTextFragment
import com.seltafen.fitness.ui.onboarding.fragments.PhotosFragment
import com.seltafen.fitness.ui.onboarding.fragments.ScaleFragment
import com.seltafen.fitness.ui.onboarding.fragments.TextFieldFragment
import com.seltafen.fitness.ui.onboarding.fragments.TileFragment
import com.seltafen.repository.data.QuestionType
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.util.AnalyticsUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

const val TYPE_CHECK_IN = "key_type_check_in"


class EditProfileQuestionnaireActivity : AbstractOnBoardingActivity(), FragmentNavigation,
    OnDataSelected, OnDataUpdated {
    /**
     * Null until onBoardingDetailsChanged runs. The save handler reads it only through safe calls,
     * so a click before then saves nothing and logs an empty question_id.
     */
    private var typeList: OnBoardingViewModel.OnBoardingDataList? = null

    override fun addFragments(
        activity: BaseActivity<*>,
        newFragment: BaseFragment<*>,
        containerId: Int,
        addToBackStack: Boolean,
        clearStack: Boolean,
        animate: Boolean,
        isReplace: Boolean,
        sharedView: View?,
        ignoreCache: Boolean
    ) {
        // Calls the FragmentNavigation default by name, so that implementation is the one used for
        // this activity.
        super<FragmentNavigation>.addFragments(
            activity,
            newFragment,
            containerId,
            addToBackStack,
            clearStack,
            animate,
            isReplace,
            sharedView,
            ignoreCache
        )
    }

    override fun isFragmentVisible(activity: BaseActivity<*>, tag: String): Boolean {
        return super<FragmentNavigation>.isFragmentVisible(activity, tag)
    }

    override fun popCurrentFragment(activity: BaseActivity<*>) {
        super<FragmentNavigation>.popCurrentFragment(activity)
    }


    override fun resetFragmentNavigation(activity: BaseActivity<*>) {
        super<FragmentNavigation>.resetFragmentNavigation(activity)
    }

    override fun showBottomSheetDialog(
        activity: BaseActivity<*>,
        newFragment: BaseBottomSheetDialogFragment<*>
    ) {
        super<FragmentNavigation>.showBottomSheetDialog(activity, newFragment)
    }

    override fun showDialog(activity: BaseActivity<*>, newFragment: BaseDialogFragment<*>) {
        super<FragmentNavigation>.showDialog(activity, newFragment)
    }

    override fun startChildFragmentNavigation(
        fragment: Fragment,
        containerId: Int,
        newFragment: BaseFragment<*>
    ) {
        super<FragmentNavigation>.startChildFragmentNavigation(fragment, containerId, newFragment)
    }

    override fun startChildFragmentNavigationWithBackStack(
        fragment: BottomSheetDialogFragment,
        containerId: Int,
        newFragment: BaseFragment<*>
    ) {
        super<FragmentNavigation>.startChildFragmentNavigationWithBackStack(fragment, containerId, newFragment)
    }

    override fun startFragment(
        activity: BaseActivity<*>,
        containerId: Int,
        newFragment: PlainFragment,
        addToBackStack: Boolean,
        clearStack: Boolean,
        animate: Boolean,
        enterAnim: Int,
        exitAnim: Int,
        popEnterAnim: Int,
        popExitAnim: Int,
        sharedElement: Pair<View, String>?
    ) {
        super<FragmentNavigation>.startFragment(
            activity,
            containerId,
            newFragment,
            addToBackStack,
            clearStack,
            animate,
            enterAnim,
            exitAnim,
            popEnterAnim,
            popExitAnim,
            sharedElement
        )
    }


    override fun startWithClearBackStack(
        activity: BaseActivity<*>,
        containerId: Int,
        newFragment: BaseFragment<*>
    ) {
        super<FragmentNavigation>.startWithClearBackStack(activity, containerId, newFragment)
    }


    /**
     * Reacts to every emission, whatever the Resource holds and even when it is null.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashActivity in the task,
     * and finish() removes this screen as well.
     */
    private val logoutObserver: Observer<Resource<Boolean>> = object : Observer<Resource<Boolean>> {
        override fun onChanged(t: Resource<Boolean>?) {
            val intent = Intent(this@EditProfileQuestionnaireActivity, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()

        }
    }

    override fun getLayoutRes(): Int = R.layout.acitivity_edit_profile_questionnaire
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is bound to this activity's lifecycle, so it gets updates only while the
        // activity is started and is removed on destroy.
        viewModel.logoutLiveData.observe(this, logoutObserver)
        // The toolbar back icon goes through onBackPressed, so it behaves the same as the system
        // back action.
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
    }

    override fun setBackAndForthListeners() {

        findViewById<AppCompatImageButton>(R.id.tv_save).setOnClickListener(View.OnClickListener {
            KeyboardUtil.hideKeyboard(this)
            // The default of -1 applies when the extra is missing.
            val questionIndex = intent.getIntExtra("questionIndex", -1)
            // The type comes from the stored list at questionIndex, not from the "questionType"
            // extra used to pick the fragment, so both extras must describe the same question for
            // the cast below to match.
            val type =
                typeList?.onBoardingResourceDataList?.get(questionIndex)?.type
            //Save last updated answer to firestore
            if (type == QuestionType.FREE_TEXT.value || type == QuestionType.PROFILE.value) {
                // FREE_TEXT and PROFILE questions are split by subtype. HEIGHT uses
                // TextFieldFragment, DOB uses DateFragment, GENDER uses TileFragment, and any
                // other subtype falls back to FreeTextFragment.
                val subType =
                    typeList?.onBoardingResourceDataList?.get(questionIndex)?.subType
                // Each cast uses `as X?`, which allows an empty container (null) but throws
                // ClassCastException if fl_content holds a fragment of a different class. For
                // example, SINGLE_SELECT expects the TileFragment that onBoardingDetailsChanged
                // adds for that type.
                if (subType == SUBTYPES.HEIGHT.value) {
                    (supportFragmentManager.findFragmentById(R.id.fl_content) as TextFieldFragment?)?.saveDataToFirestore()
                } else if (subType == SUBTYPES.DOB.value) {
                    (supportFragmentManager.findFragmentById(R.id.fl_content) as DateFragment?)?.saveDataToFirestore()
                } else if (subType == SUBTYPES.GENDER.value) {
                    (supportFragmentManager.findFragmentById(R.id.fl_content) as TileFragment?)?.saveDataToFirestore()
                } else {
                    (supportFragmentManager.findFragmentById(R.id.fl_content) as FreeTextFragment?)?.saveDataToFirestore()
                }
            } else if (type == QuestionType.SINGLE_SELECT.value || type == QuestionType.MULTI_SELECT.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as TileFragment?)?.saveDataToFirestore()
            } else if (type == QuestionType.MEASURABLES.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as TextFieldFragment?)?.saveDataToFirestore()
            } else if (type == QuestionType.PHOTOS.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as PhotosFragment?)?.saveDataToFirestore()
            } else if (type == QuestionType.START_DATE.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as DateFragment?)?.saveDataToFirestore()
            } else if (type == QuestionType.SCALE.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as ScaleFragment?)?.saveDataToFirestore()
            } else if (type == QuestionType.BMR.value) {
                (supportFragmentManager.findFragmentById(R.id.fl_content) as BmrTileFragment?)?.saveDataToFirestore()
            }
            // Runs after every save click, whether or not a fragment was found. The question_id
            // parameter carries the question's type string, or "" when the list or entry is
            // missing.
            AnalyticsUtils.logEvent("me_updated_onboarding_answer", hashMapOf(Pair<String, String>("question_id", typeList?.onBoardingResourceDataList?.get(questionIndex)?.type.orEmpty())))
        })

    }

    /**
     * Receives the loaded questions, then adds a fragment for only five types: FREE_TEXT,
     * SINGLE_SELECT, MULTI_SELECT, SCALE and BMR. Any other "questionType" leaves fl_content
     * empty. The fragment is created with questionIndex so it shows the same entry the save
     * handler later reads.
     */
    override fun onBoardingDetailsChanged(typeList: OnBoardingViewModel.OnBoardingDataList) {
        this.typeList = typeList

        val questionIndex = intent.getIntExtra("questionIndex", -1)
        val questionType = intent.getStringExtra("questionType")
        if (questionType == QuestionType.FREE_TEXT.value) {
            // Not added to the back stack, so back leaves the activity instead of removing this
            // fragment.
            addFragments(
                this,
                FreeTextFragment.newInstance(questionIndex),
                R.id.fl_content,
                addToBackStack = false,
                animate = true,
                isReplace = false
            )
        } else if (questionType == QuestionType.SINGLE_SELECT.value) {
            addFragments(
                this,
                TileFragment.newInstance(questionIndex),
                R.id.fl_content,
                addToBackStack = false,
                animate = true,
                isReplace = false
            )
        } else if (questionType == QuestionType.MULTI_SELECT.value) {

            // MULTI_SELECT reuses TileFragment, just like SINGLE_SELECT. This matches the save
            // handler, which casts both types to TileFragment.
            addFragments(
                this,
                TileFragment.newInstance(questionIndex),
                R.id.fl_content,
                addToBackStack = false,
                animate = true,
                isReplace = false
            )
        } else if (questionType == QuestionType.SCALE.value) {

            // SCALE questions get a ScaleFragment, and the save handler casts the SCALE type back
            // to ScaleFragment.
            addFragments(
                this,
                ScaleFragment.newInstance(questionIndex),
                R.id.fl_content,
                addToBackStack = false,
                animate = true,
                isReplace = false
            )
        } else if (questionType == QuestionType.BMR.value) {
            // BMR questions get a BmrTileFragment, and the save handler casts the BMR type back to
            // BmrTileFragment.
            addFragments(
                this,
                BmrTileFragment.newInstance(questionIndex),
                R.id.fl_content,
                addToBackStack = false,
                animate = true,
                isReplace = false
            )
        }

    }

    /**
     * Closes the editor without setting a result, so the caller gets nothing back from this
     * activity.
     */
    override fun setOnDataUpdated() {
        finish()

    }

    override fun logout() {
        // The result arrives through viewModel.logoutLiveData, which logoutObserver turns into the
        // move to SplashActivity.
        viewModel.logout()
    }

    /**
     * Selection changes need no handling here. Answers are saved only from the save button.
     */
    override fun onDataSelected(isTrue: Boolean) {

    }


}
