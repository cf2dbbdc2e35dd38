/*
 * Wraps an Android TextToSpeech engine. Construction starts the engine, and a successful init
 * attaches the progress listener and sets US English. The progress callbacks update isUttering and
 * publish it through utteranceLD, so observers see true while speech plays and false after it
 * finishes or fails. Call shutdown to release the engine.
 */
package com.seltafen.fitness.speech

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import kotlin.random.Random
import timber.log.Timber

class TTSHelper(context: Context) {
    private lateinit var tts: TextToSpeech
    /**
     * Holds the setLanguage return code, and stays 0 until init succeeds.
     */
    private var result: Int = 0
    var utteranceLD = MutableLiveData<Boolean>()
    var isUttering = false
        private set


    private val initListener = TextToSpeech.OnInitListener { status ->
        Timber.d("TextToSpeech.OnInitListener ${status}")
        if (status == TextToSpeech.SUCCESS){
            // The listener is attached only on success, so speech requested before init completes
            // reports no progress.
            tts.setOnUtteranceProgressListener(progressListener)
            result = tts.setLanguage(Locale.US)
            Timber.d("TextToSpeech Language Result ${result}")
        }
    }

    private fun post(){
        utteranceLD.postValue(isUttering)
    }

    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {
            Timber.d("TTS UtteranceProgress onStart $utteranceId")
            isUttering = true
            post()
        }

        override fun onDone(utteranceId: String?) {
            Timber.d("TTS UtteranceProgress onDone $utteranceId")
            isUttering = false
            post()
        }

        override fun onError(utteranceId: String?) {
            Timber.d("TTS UtteranceProgress onError $utteranceId")
            isUttering = false
            post()
        }

    }


    init {
        // Both listeners are declared above this block, so they are already initialised when
        // passed here.
        tts = TextToSpeech(context, initListener)
    }

    fun speak(str: String){
        // QUEUE_FLUSH drops queued or playing speech, and a random integer becomes the utterance
        // id.
        tts.speak(str, TextToSpeech.QUEUE_FLUSH, null, Random.nextInt().toString())
    }

    fun shutdown(){
        tts.shutdown()
    }

}
