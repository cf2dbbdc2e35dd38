/*
 * Hosts a questionnaire that shows one question fragment at a time in mainContent. The view model
 * drives it: questions are fetched first, answers are fetched after questions arrive, and each
 * active question it emits is shown as a fragment. If the launching intent carries a
 * QUESTION_CELL, only that question is shown, and Next returns its answer to the caller and closes
 * the screen. Without one, Next hands the fragment's answered cell to viewModel.save. The
 * toFragment extension picks the fragment class for each question type.
 */
package com.seltafen.fitness.questionaire

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.repository.data.QuestionCell
import com.seltafen.repository.data.QuestionType
import kotlinx.android.synthetic.main.activity_questionnaire.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class QuestionnaireActivity :
    BaseScopeActivity<CheckInQuestionnaireViewModel>(),
    FragmentNavigation {

    /**
     * Intent extra keys and questionnaire type codes; TYPE_PROFILE is the default when the intent
     * has no type.
     */
    companion object {
        const val QUESTIONNAIRE_TYPE = "key_questionnaire_type"
        const val QUESTION_CELL = "key_question_cell"
        const val TYPE_ONBOARDING = 1
        const val QUESTION_ANSWER = "key_question_answer"
        const val TYPE_PROFILE = 10
        const val TYPE_CHECK_IN = 5
    }

    override val viewModel: CheckInQuestionnaireViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getIntExtra(QUESTIONNAIRE_TYPE, TYPE_PROFILE)

        // Each emitted question replaces the current fragment and goes on the back stack, so Back
        // steps to the previous question.
        viewModel.activeQuestionLiveData.observe(this, {
            showFragment(it.toFragment())
        })

        // The answers observer is registered only once questions have arrived. In single-question
        // mode, the fragment is therefore shown only after answers have also emitted.
        viewModel.questionsLD.observe(this, { q ->
            viewModel.answersLD.observe(this) { ans ->
                intent.getParcelableExtra<QuestionCell>(QUESTION_CELL)?.let { qc ->
                    progressOnBoarding.visibility = View.INVISIBLE
                    tvSkip.visibility = View.INVISIBLE
                    // Passing false keeps this lone question off the back stack and hides the
                    // progress and skip controls.
                    this.showFragment(qc.toFragment(), false)
                }
            }
            viewModel.fetchAnswers()
        })

        viewModel.fetchQuestions()

        btnBack.setOnClickListener { onBackPressed() }

        btnNext.setOnClickListener {

            (supportFragmentManager.findFragmentById(R.id.mainContent))?.let {
                // Only question fragments respond to Next; any other fragment in mainContent is
                // ignored.
                if (it is BaseQuestFragment) {
                    if (intent.getParcelableExtra<QuestionCell>(QUESTION_CELL) == null) {
                        // When onNext returns null, nothing is saved and the screen stays put.
                        it.onNext()?.let { qc ->
                            viewModel.save(qc)
                        }
                    } else {
                        // Opened for a single question: hand the answer back to the caller
                        intent.putExtra(
                            QUESTION_ANSWER,
                            (it.onNext() as Parcelable)
                        )
                        // Reusing the launching intent as result data returns its original extras
                        // together with QUESTION_ANSWER.
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    fun showFragment(frag: BaseQuestFragment, backStack: Boolean = true) {
        // The new fragment replaces the current one (isAddFragment is false) and uses the slide
        // animators.
        startFragment(
            this@QuestionnaireActivity,
            R.id.mainContent, frag, backStack, withAnimation = true, isAddFragment = false,
            R.animator.slide_in_left,
            R.animator.slide_out_left,
            R.animator.slide_out_right,
            R.animator.slide_in_right
        )
    }

    override fun getLayoutRes(): Int = R.layout.activity_questionnaire

    override fun statusBarColor(): Int {
        return R.color.off_white
    }

    override fun navigationBarColor(): Int {
        return R.color.off_white
    }
}

/**
 * Single- and multi-select questions share the tile fragment, and unknown types fall back to free
 * text, so every cell maps to some fragment.
 */
fun QuestionCell.toFragment(): BaseQuestFragment =
    when (question.type) {
        QuestionType.SINGLE_SELECT.value -> TileQuestFragment.instance(this)
        QuestionType.MULTI_SELECT.value -> TileQuestFragment.instance(this)
        QuestionType.FREE_TEXT.value -> FreeTextQuestFragment.instance(this)
        QuestionType.SCALE.value -> ScaleQuestFragment.instance(this)
        else -> FreeTextQuestFragment.instance(this)
    }
