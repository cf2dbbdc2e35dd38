/*
 * Records a voice message or plays one back inside the chat, and hands a recorded file to the chat
 * view model as an audio attachment. The mode argument picks the flow. In RECORD_PLAY_SEND,
 * onStart builds a recorder that writes to a generated local path; after recording stops, the same
 * file is loaded into a MediaPlayer for preview and sending. In DIRECT_AUDIO_PLAY, a given path is
 * prepared and played at once. The record button's view tag holds the current AudioPlayerState and
 * routes every tap, while a handler loop and the record timer drive the seek bar and time labels
 * until onDestroy releases them.
 */
package com.seltafen.fitness.ui.chat

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.repository.data.MessageType
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.modules.chat.legacy.utils.AudioConfig
import com.seltafen.fitness.modules.chat.legacy.utils.AudioRecorderUtils
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAudioType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.repository.core.TrainerRepository
import java.io.File
import java.util.UUID
import kotlin.LazyThreadSafetyMode

/**
 * Must be created through newInstance, or otherwise given the mode argument, because
 * viewInitialization casts that argument with no fallback.
 */
class AudioChatPlayerFragment : BaseFragment<BaseViewModel>() {
    private lateinit var audioFilePath: String
    private lateinit var mode: AudioChatMode
    /**
     * Generated once per fragment instance and used twice: passed to ChatUtils to build the local
     * path, and sent as the attachment identifier.
     */
    private var audioFileIdentifier: String = UUID.randomUUID()
        .toString() + "." + ChatAudioType.MP3 // unique identifier

    /**
     * Built from the current time in milliseconds plus the MP3 type's extension, and sent later as
     * the attachment body.
     */
    private var audioFileName: String = "rec_" + System.currentTimeMillis()
        .toString() + "." + ChatAudioType.MP3.extension // audio file name

    /**
     * Read once when the fragment is constructed, so a later change in the repository does not
     * affect an open screen.
     */
    private var audioChatMaxDurationInSecs: Int = TrainerRepository.getChatAudioMaxDuration()

    /**
     * One second longer than the limit, for example a limit of 60 s gives (60 + 1) * 1000 = 61000
     * ms.
     */
    internal var audioChatMaxDurationInMillis: Int = (audioChatMaxDurationInSecs + 1) * 1000

    /**
     * NONE means the lazy value is built without locking, so the first access from two threads at
     * once could build it twice.
     */
    private val chatViewModel: ChatPagedFragmentViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        AudioPlayerChatPagedViewModelProvider(this, null, null)
    )

    /**
     * Stays null in DIRECT_AUDIO_PLAY mode and after releaseAudioRecorder, so every use goes
     * through a null-safe call.
     */
    private var audioRecorder: MediaRecorder? = null
    /**
     * Null until initializeAudioPlayer succeeds and again after release; while null, duration and
     * position reads fall back to 0.
     */
    internal var audioPlayer: MediaPlayer? = null
    private val handler: Handler by lazy(AudioChatMainHandlerProvider)

    /**
     * Lazy, so the first start or cancel creates it; release therefore creates a timer even if
     * recording never began.
     */
    private val recordTimer by lazy(AudioChatRecordTimerProvider(this))

    companion object {
        const val KEY_AUDIO_FILE_PATH = "audio_path"
        const val KEY_DIRECT_PLAY_AUDIO = "play_audio"
        // With no arguments the fragment records, and the empty path is ignored because record
        // mode builds its own path.
        fun newInstance(
            audioFilePath: String = "",
            playDirectAudio: AudioChatMode = AudioChatMode.RECORD_PLAY_SEND
        ) = AudioChatPlayerFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_AUDIO_FILE_PATH, audioFilePath)
                putSerializable(KEY_DIRECT_PLAY_AUDIO, playDirectAudio)
            }
        }
    }


    override fun getLayoutRes() = R.layout.fragment_audio_chat

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)


        // A missing bundle or key makes the cast fail and throw, since null cannot be cast to the
        // non-null AudioChatMode.
        mode = arguments?.getSerializable(KEY_DIRECT_PLAY_AUDIO) as AudioChatMode

        when (mode) {
            AudioChatMode.RECORD_PLAY_SEND ->
            {

                // IDLE makes the first tap start recording in controlAudioPlaybackState.
                requireView().findViewById<AppCompatImageView>(R.id.iv_record)
                    .also {
                        it.tag = AudioPlayerState.IDLE
                    }

                // Assigned here because onStart passes this lateinit path to the recorder, and
                // reading it before this line throws.
                audioFilePath = ChatUtils.getChatAudioLocalPath(
                    audioFileIdentifier,
                    audioFileName
                ) // local path the recording is written to

            }
            AudioChatMode.DIRECT_AUDIO_PLAY ->
            {
                requireView().findViewById<AppCompatImageView>(R.id.iv_record)
                    .setImageResource(R.drawable.ic_play_circular_black_white)

                Visibility(false, requireView().findViewById<AppCompatImageView>(R.id.iv_send))

                Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_text))

                requireView().findViewById<AppCompatImageView>(R.id.iv_record)
                    .also {
                        // startPlayingAudio at the end of this branch replaces STOP with PLAY, so
                        // STOP only applies if that call is removed.
                        it.tag = AudioPlayerState.STOP
                    }

                audioFilePath = arguments?.getString(KEY_AUDIO_FILE_PATH) ?: ""

                // Prepares synchronously, so the duration is known for the labels below. On
                // failure the chat closes, the player stays null and the labels show 0:00.
                initializeAudioPlayer()

                Visibility(
                    true,
                    requireView().findViewById<AppCompatSeekBar>(R.id.seekBar),
                    requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration),
                    requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration)
                )

                // The range is in whole seconds, for example 83500 ms gives a max of 83 and the
                // label 1:23.
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).max =
                    (audioPlayer?.duration ?: 0) / 1000
                requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0

                requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration).text =
                    "%01d:%02d".format(
                        (audioPlayer?.duration ?: 0) / 1000 / 60,
                        (audioPlayer?.duration ?: 0) / 1000 % 60
                    )

                requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration).text =
                    "%01d:%02d".format(
                        0,
                        0
                    )

                startPlayingAudio()
            }

            else -> {}
        }

        // Listeners are set for both modes, and the tag chosen above decides what a tap on the
        // record button does.
        setClickListeners()
    }

    /**
     * The recorder is built in onStart rather than in viewInitialization, and only when no recorder
     * exists yet, so an existing one is kept when the fragment becomes visible again after onStop.
     */
    override fun onStart() {
        super.onStart()

        // Reading mode throws if viewInitialization has not yet assigned it, so this relies on the
        // view being set up before start.
        if (mode == AudioChatMode.RECORD_PLAY_SEND && audioRecorder == null) {
            initializeAudioRecorder()
        }

    }

    private fun setClickListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_record).setOnClickListener {
            controlAudioPlaybackState(it)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_send).setOnClickListener {
           sendAudioAttachmentMessage()
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            viewModel.closeAudioChat()
        }
    }

    private fun sendAudioAttachmentMessage() {
        val audioFile = File(audioFilePath)
        // An absent or empty file sends nothing and leaves the screen open.
        if (audioFile.exists() && audioFile.length() > 0) {
            // The duration is in whole seconds from the preview player, or 0 when no player was
            // prepared.
            viewModel.sendAudioAttachment(
                AudioChatAttachment(
                    body = audioFileName,
                    messageType = MessageType.AUDIO,
                    identifier = audioFileIdentifier,
                    fileSize = audioFile.length(),
                    duration = (audioPlayer?.duration ?: 0) / 1000
                )
            )
            viewModel.closeAudioChat()
        }
    }


    private fun controlAudioPlaybackState(it: View) {
        // Transitions are IDLE to RECORD, RECORD to STOP, STOP to PLAY, and PLAY and PAUSE back
        // and forth. A tag outside these states does nothing.
        if (it.tag == AudioPlayerState.IDLE) {

            audioRecorder?.let { mediaRecorder ->
                // A recorder that did not start is reported like a player that fails, and the
                // audio chat closes instead of showing a recording that is not running.
                if (!with(AudioRecorderUtils) { mediaRecorder.startAudioRecording() }) {
                    showToast(getString(R.string.txt_error_something_went_wrong))
                    viewModel.closeAudioChat()
                    return
                }
            }

            Visibility(false, requireView().findViewById<AppCompatTextView>(R.id.tv_bottom_text))

            requireView().findViewById<AppCompatImageView>(R.id.iv_record)
                .setImageResource(R.drawable.ic_stop_circular_red_white)

            // The seek bar here counts recorded seconds up to the configured maximum, not playback
            // position.
            startRecordingProgress()

            requireView().findViewById<AppCompatImageView>(R.id.iv_record).also {
                it.tag = AudioPlayerState.RECORD
            }

        } else if (it.tag == AudioPlayerState.RECORD) {
            stopAudioRecording()
        } else if (it.tag == AudioPlayerState.STOP) {
            // STOP is reached after recording ends or after direct play is set up, and playback
            // restarts with the labels reset to zero.
            startPlayingAudio()
        }else if(it.tag == AudioPlayerState.PLAY)
        {
            pauseAudio()
        }else if(it.tag == AudioPlayerState.PAUSE)
        {
            playAudio()
        }
    }

    /**
     * Only the player and the button change. The seek bar loop keeps running and shows the paused
     * position.
     */
    private fun pauseAudio() {
        pauseAudioPlayer()
        requireView().findViewById<AppCompatImageView>(R.id.iv_record)
            .setImageResource(R.drawable.ic_play_circular_black_white)

        requireView().findViewById<AppCompatImageView>(R.id.iv_record).also {
            it.tag = AudioPlayerState.PAUSE
        }
    }

    /**
     * Resumes without posting a new seek bar loop and relies on the one that startPlayingAudio
     * started.
     */
    private fun playAudio() {
        startAudioPlayer()
        requireView().findViewById<AppCompatImageView>(R.id.iv_record)
            .setImageResource(R.drawable.ic_pause_circular_black_white)

        requireView().findViewById<AppCompatImageView>(R.id.iv_record).also {
            it.tag = AudioPlayerState.PLAY
        }
    }

    private fun startPlayingAudio() {
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0
        requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration).text =
            "%01d:%02d".format(
                0,
                0
            )
        startAudioPlayer()
        // Each call posts another self-repeating loop, and only stopSeekBarProgressUpdates or
        // release removes them.
        startSeekBarProgress()

        requireView().findViewById<AppCompatImageView>(R.id.iv_record)
            .setImageResource(R.drawable.ic_pause_circular_black_white)

        requireView().findViewById<AppCompatImageView>(R.id.iv_record).also {
            it.tag = AudioPlayerState.PLAY
        }
    }

    private fun startSeekBarProgress() {
        handler.post(object : Runnable {
            override fun run() {
                // Truncates the position to whole seconds, for example 61400 ms gives 61 and the
                // label 1:01.
                val currentDuration = (audioPlayer?.currentPosition ?: 0) / 1000
                requireView()
                    .findViewById<AppCompatSeekBar>(R.id.seekBar)
                    ?.progress = currentDuration
                requireView()
                    .findViewById<AppCompatTextView>(R.id.tv_audio_current_duration)
                    ?.text =
                    "%01d:%02d".format(currentDuration / 60, currentDuration % 60)

                // Ticking every 950 ms, just under a second, means two samples are never a full
                // second apart, so the label never skips a second.
                handler.postDelayed(this, 950)
            }

        })
    }

    private fun startRecordingProgress() {
        Visibility(
            true,
            requireView().findViewById<AppCompatSeekBar>(R.id.seekBar),
            requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration),
            requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration)
        )

        // Shows the limit as m:ss, for example 90 s becomes 1:30 with the minutes unpadded.
        requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration).text =
            "%01d:%02d".format(
                audioChatMaxDurationInSecs / 60,
                audioChatMaxDurationInSecs % 60
            )

        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).max = audioChatMaxDurationInSecs
        // The timer's ticks arrive through updateRecordingProgress, which is internal so other
        // code in the module can call it.
        recordTimer.start()
    }

    /**
     * Takes elapsed whole seconds, for example 75 shows 1:15 and moves the seek bar to 75.
     */
    internal fun updateRecordingProgress(recordingCompletedInSecs: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration).text =
            "%01d:%02d".format(
                recordingCompletedInSecs / 60,
                recordingCompletedInSecs % 60
            )
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress =
            recordingCompletedInSecs
    }

    internal fun stopAudioRecording() {
        // The timer is cancelled before the recorder is stopped, so no further progress updates
        // arrive from it during the switch to preview.
        cancelRecordTimer()
        audioRecorder?.let { mediaRecorder ->
            with(AudioRecorderUtils) { mediaRecorder.stopAudioRecording() }
        }

        if (mode == AudioChatMode.RECORD_PLAY_SEND) {
            Visibility(true, requireView().findViewById<AppCompatImageView>(R.id.iv_send))
        }

        // The recorder has finished writing audioFilePath, so the new player loads the file just
        // recorded. Its duration sets the preview range and the duration that is sent.
        initializeAudioPlayer()

        Visibility(
            true,
            requireView().findViewById<AppCompatSeekBar>(R.id.seekBar),
            requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration),
            requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration)
        )


        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).max =
            (audioPlayer?.duration ?: 0) / 1000
        requireView().findViewById<AppCompatSeekBar>(R.id.seekBar).progress = 0

        requireView().findViewById<AppCompatTextView>(R.id.tv_audio_max_duration).text =
            "%01d:%02d".format(
                (audioPlayer?.duration ?: 0) / 1000 / 60,
                (audioPlayer?.duration ?: 0) / 1000 % 60
            )

        requireView().findViewById<AppCompatTextView>(R.id.tv_audio_current_duration).text =
            "%01d:%02d".format(
                0,
                0
            )


        requireView().findViewById<AppCompatImageView>(R.id.iv_record)
            .setImageResource(R.drawable.ic_play_circular_black_white)

        requireView().findViewById<AppCompatImageView>(R.id.iv_record).also {
            it.tag = AudioPlayerState.STOP
        }
    }

    /**
     * The recorder writes to audioFilePath, so this must run after viewInitialization has assigned
     * it.
     */
    private fun initializeAudioRecorder() {
        val audioConfig =
            AudioConfig(
                audioFilePath,
                1,
                2,
                4
            )
        audioRecorder = AudioRecorderUtils.getMediaRecorderInstance(requireContext(), audioConfig)
    }

    private fun initializeAudioPlayer() {
        try {
            // Any exception in building, pointing or preparing the player closes the chat with an
            // invalid-format message, and audioPlayer keeps its earlier value.
            audioPlayer = MediaPlayer().also {
                it.setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                it.setDataSource(requireContext(), Uri.parse(audioFilePath))
                it.setOnCompletionListener(AudioChatPlaybackCompletionListener(it, this))
                // prepare blocks until the file is ready, which lets callers read duration
                // immediately afterwards.
                it.prepare()
            }
        } catch (e: Exception) {
            showToast(getString(R.string.txt_invalid_media_format))
            viewModel.closeAudioChat()
        }
    }

    private fun startAudioPlayer() {
        try {
            // An exception from start, such as one from a player that cannot start in its current
            // state, closes the chat rather than leaving the button in PLAY.
            audioPlayer?.start()
        } catch (e: Exception) {
            showToast(getString(R.string.txt_invalid_media_format))
            viewModel.closeAudioChat()
        }
    }

    private fun pauseAudioPlayer() {
        audioPlayer?.pause()
    }

    private fun releaseAudioPlayer() {
        // Setting the reference to null after release makes later calls through audioPlayer
        // no-ops.
        audioPlayer?.let {
            it.release()
            audioPlayer = null
        }
    }

    /**
     * Playback in progress is paused on stop and the button set to PAUSE, so a tap after returning
     * resumes playback; the seek bar loop keeps running on the handler until destroy.
     */
    override fun onStop() {
        super.onStop()
        if (requireView().findViewById<AppCompatImageView>(R.id.iv_record).tag == AudioPlayerState.PLAY) {
            pauseAudio()
        }
    }

    override fun onDestroy() {
        // Resources are released before the superclass's own destroy handling runs.
        release()
        super.onDestroy()
    }

    /**
     * Releases everything this fragment owns. Each step tolerates a resource that was never
     * created, because the nullable fields skip and the lazy timer is simply built and cancelled.
     */
    private fun release() {
        releaseAudioRecorder()
        releaseAudioPlayer()
        stopSeekBarProgressUpdates()
        cancelRecordTimer()
    }

    private fun cancelRecordTimer() {
        recordTimer.cancel()
    }

    internal fun stopSeekBarProgressUpdates() {
        // A null token clears every pending callback and message on this handler, not only the
        // progress loop.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Releases the recorder, which also ends any recording in progress, and drops the reference.
     */
    private fun releaseAudioRecorder() {
        audioRecorder?.release()
        audioRecorder = null
    }

    /**
     * Narrows the base fragment's view model to the chat view model, which supplies
     * sendAudioAttachment and closeAudioChat.
     */
    override val viewModel: ChatPagedFragmentViewModel
        get() = chatViewModel

    /**
     * Stored in the record button's tag rather than a field, so the button's tag is the only
     * record of the current step.
     */
    enum class AudioPlayerState {
        IDLE,
        RECORD,
        STOP,
        PLAY,
        PAUSE
    }
}
