/*
 * Wraps one ProfileQuestionnaireViewModel as a get and set pair over quesAnsMap, which maps a key
 * to a list of strings.
 */
package com.seltafen.fitness.modules.profile.viewmodel

import java.util.LinkedHashMap

/**
 * Exposes quesAnsMap by reference, so edits to the returned map change the view model's map.
 */
internal class QuesAnsMapReference(private val receiver: ProfileQuestionnaireViewModel) {
    public fun `get`(): LinkedHashMap<String, List<String>> = receiver.quesAnsMap
    public fun set(`value`: LinkedHashMap<String, List<String>>) {
        // The map passed in is stored directly, and its insertion order is kept by LinkedHashMap.
        receiver.quesAnsMap = value
    }
}
