/*
 * Serves as a base for questionnaire screens. During view setup it reads the QuestionCell passed
 * under KEY_QUESTION_CELL, keeps it in questionCell and passes it to onQuestion, and subclasses
 * return their result from onNext. It also stores string lists in the injected SharedPreferences
 * as Gson JSON.
 */
package com.seltafen.fitness.questionaire

import android.content.SharedPreferences
import android.view.View
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.repository.data.QuestionCell
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.android.ext.android.inject

abstract class BaseQuestFragment : BaseFragment<BaseQuestionnaireViewModel>() {

    protected var questionCell: QuestionCell? = null

    override fun statusBarColor() = R.color.off_white
    override fun navigationBarColor() = R.color.off_white

    abstract fun onNext(): QuestionCell?

    abstract fun onQuestion(questionCell: QuestionCell)


    private val preference: SharedPreferences by inject()


    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        // With no such argument, questionCell stays null and onQuestion is not called.
        arguments?.getParcelable<QuestionCell>(KEY_QUESTION_CELL)?.let {
            questionCell = it
            onQuestion(it)
        }

    }

    fun saveArrayList(list: ArrayList<String?>, key: String?) {
        val editor = preference.edit()
        val gson = Gson()
        val json: String = gson.toJson(list)
        editor.putString(key, json)
        // apply writes to disk in the background, but a read made right after already sees the new
        // value.
        editor.apply()
    }


    fun getArrayList(key: String?): ArrayList<String?> {
        val gson = Gson()
        val json = preference.getString(key, null)
        // A missing key or an empty string gives a new empty list, not null.
        return if (json.isNullOrEmpty()) {
            ArrayList()
        } else {
            gson.fromJson(
                json,
                object : TypeToken<java.util.ArrayList<String?>?>() {}.type
            )
        }
    }

    companion object {
        const val KEY_QUESTION_CELL = "key_question_cell"
    }

}
