/*
 * Runs the home screen's chat on top of AbstractChatPagedFragment and links it to the
 * activity-wide HomeActivityViewModel, which supplies the room id, last-seen updates, the booking
 * count and a pending active group. While the view exists it tracks window insets to show or hide
 * the bottom navigation with the keyboard, and it listens to the activity back stack. Message taps
 * lead to previews, the audio player, deep links, a report dialog, or a local-copy check that
 * either opens the media or starts a download coroutine. The room name must be set in onCreate
 * before viewInitialization runs, and the back stack listener added there is removed in
 * onDestroyView.
 */
package com.seltafen.fitness.ui.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.repository.data.MessageType
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatMode
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.view.AbstractChatPagedFragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.profile.TrainerProfileFragment
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.fitness.ui.livesession.LiveSessionActivity
import com.seltafen.fitness.upload.ImageUploadUtils
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.db.entities.UploadFile
import com.seltafen.repository.db.entities.UserChatMessage
import com.seltafen.repository.prefs.AppPreference
import com.seltafen.repository.util.FirestoreUtils
import com.google.firebase.storage.StorageReference
import java.io.File
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import com.seltafen.fitness.ui.R as UiR

/**
 * Fills the hooks of AbstractChatPagedFragment with HomeActivity navigation, Firebase Storage
 * uploads and local media storage; FragmentNavigation supplies startFragment and addFragments.
 */
class ChatPagedFragment : AbstractChatPagedFragment(), FragmentNavigation {

    /**
     * sharedViewModel scopes this to the host activity, so the values read here are the same ones
     * HomeActivity and sibling fragments see.
     */
    private val homeViewModel: HomeActivityViewModel by sharedViewModel()

    private val appPreference: AppPreference by inject()

    /**
     * -1 means the height has not been measured yet from an insets pass.
     */
    internal var statusBarHeight = -1
    internal var navigationBarHeight = -1

    /**
     * Baseline heights; while startNavigationBarHeight is still -1, isKeyboardOpen always reports
     * a closed keyboard.
     */
    internal var startNavigationBarHeight = -1
    internal var startStatusBarHeight = -1

    var isInitialShot = true

    /**
     * Kept so onDestroyView removes exactly the instance it added; otherwise each view recreation
     * would stack one more listener on the activity's fragment manager.
     */
    private var backStackChangedListener: FragmentManager.OnBackStackChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Setting room name in ViewModel.
        viewModel.roomName = homeViewModel.roomId
    }

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        (activity as? HomeActivity)?.changeBottomNavigationAppearance(
            R.id.launcher_chat
        )

        homeViewModel.apply {
            lastSeenLiveData.observe(
                viewLifecycleOwner,
                ChatInitialShotResetObserver(this@ChatPagedFragment, view)
            )

            // The activity's fragment manager, not childFragmentManager, so changes from fragments
            // pushed over the chat in fl_content are seen too.
            requireActivity().supportFragmentManager.let {
                val listener =
                    ChatSystemBarsBackStackListener(it, this@ChatPagedFragment)
                this@ChatPagedFragment.backStackChangedListener = listener
                it.addOnBackStackChangedListener(listener)
            }
        }

        // The isVisible check keeps a chat that is hidden under another fragment from toggling the
        // bottom navigation.
        setupKeyboardListener { isKeyboardOpen, _ ->
            if (isVisible) {
                if (isKeyboardOpen) {
                    (activity as? HomeActivity)?.hideBottomNavigation()
                } else {
                    (activity as? HomeActivity)?.showBottomNavigation()
                }
            }
        }

        setupLiveSessionVisibility(homeViewModel.bookingCount)

        // A non-null group is applied once and then cleared in the home model, so a later view
        // recreation does not apply it again.
        homeViewModel.getActiveGroupLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel.setActiveGroup(it)
                homeViewModel.clearActiveGroup()
            }
        }
    }

    override fun onDestroyView() {
        // Removed before super so no back stack callback reaches this fragment once its view is
        // gone.
        backStackChangedListener?.let {
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(it)
        }
        backStackChangedListener = null
        super.onDestroyView()
    }

    override val chatTitle: String
        get() = requireActivity().keyToString("chatTitle", R.string.chatTitle)

    override fun showImagePreview() {
        // Posted to the UI thread so callers on other threads can use it; after state is saved the
        // preview is dropped rather than started.
        requireActivity().runOnUiThread {
            if (!isStateSaved) {
                startFragment(
                    requireActivity() as BaseActivity<*>,
                    R.id.fl_content,
                    ImagePreviewPagedFragment(),
                    true,
                    false,
                    true
                )
            }
        }
    }

    override fun showVideoPreview(filePath: String?) {
        // sending_preview marks this as a preview before sending; the outcome comes back under
        // videoPreviewRequestCode.
        val intent = Intent(activity, VideoPlayerActivity::class.java).apply {
            putExtra("video_url", filePath)
            putExtra("sending_preview", true)
        }

        startActivityForResult(intent, videoPreviewRequestCode)
    }

    override val companyId: String
        get() = appPreference.getTrainerId()

    /**
     * The bottom navigation is hidden even when there is no trainer; the profile is only added if
     * TrainerRepository has one.
     */
    override fun openGroupDetails() {
        (activity as HomeActivity).hideBottomNavigation()
        if (TrainerRepository.getTrainer() != null) {
            addFragments(
                activity as BaseActivity<*>,
                TrainerProfileFragment(),
                R.id.fl_content,
                true,
                false,
                true,
                true
            )
        }
    }

    override fun uploadFile(
        storageReference: StorageReference,
        uri: Uri,
        date: String,
        type: ContentType
    ) {
        // Only a uri whose path names an existing local file is uploaded; any other uri is
        // silently ignored.
        val file = File(uri.path)
        if (file.exists()) {
            val list = arrayListOf<UploadFile>()
            list.add(
                UploadFile(
                    fileStorageReference = storageReference,
                    fileUri = uri,
                    fileSource = FileSource.CHAT,
                    contentType = type,
                    date = date,
                    userDocId = FirestoreUtils.getUserDocReference().id
                )
            )

            ImageUploadUtils.uploadImages(list)
        }
    }

    /**
     * Only attachment, video and audio messages are saved; every other type does nothing.
     */
    override fun saveToStorage(userChatMessage: UserChatMessage) {
        when (userChatMessage.type) {
            MessageType.ATTACHMENT.value -> {
                saveAttachmentToFileSystem(userChatMessage)
            }
            MessageType.VIDEO.value -> {
                saveVideoToFileSystem(userChatMessage)
            }
            MessageType.AUDIO.value -> {
                saveAudioToFileSystem(userChatMessage)
            }
        }
    }

    override fun checkUpcomingBooking() {
        // Each call adds an observer; listenBookingChanges ensures only the first Success or
        // Failure after it is armed opens the live session, and other states are ignored.
        homeViewModel.getUpcomingLiveSessionBooking().observe(viewLifecycleOwner, Observer { state ->

            if (listenBookingChanges) {
                if (state is DataState.Success) {
                    listenBookingChanges = false
                    openLiveSession(state.data)
                } else if (state is DataState.Failure) {
                    listenBookingChanges = false
                    openLiveSession(false)
                }
            }
        })
    }

    override fun openLiveSession(hasUpcomingBooking: Boolean) {
        val intent = Intent(requireActivity(), LiveSessionActivity::class.java)
        intent.putExtra("booking_available", hasUpcomingBooking)
        startActivity(intent)
    }

    override fun openAudioChatFragment() {

        // The trailing block is the work that follows the audio permission check.
        checkPermissionAndExecute(
            this@ChatPagedFragment,
            audioRecorderPermission,
            audioRecordPermissionRequestCode
        )
        {
            disableChatRecyclerView()

            // Direct play is set only by openChatMediaAttachment when a local audio copy exists;
            // otherwise the player opens to record and send.
            val audioChatMode = if (isAudioChatDirectPlay) {
                AudioChatMode.DIRECT_AUDIO_PLAY
            } else {
                AudioChatMode.RECORD_PLAY_SEND
            }

            val fragment =
                AudioChatPlayerFragment.newInstance(audioFilePath, audioChatMode)

            // Added to the child back stack so Back removes the player.
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.fg_audio_chat_container, fragment, fragment.fragmentTag())
            transaction.addToBackStack(null)
            transaction.commit()

            // Reset so the next open, for example from the composer, starts in record mode with an
            // empty path.
            isAudioChatDirectPlay = false
            audioFilePath = ""
        }

    }

    override fun showFullView(userChatMessage: UserChatMessage) {
        KeyboardUtil.hideKeyboard(requireActivity())

        // Missing media falls back to empty url and identifier and an aspect of 0.6.
        startFragment(
            requireActivity() as BaseActivity<*>,
            R.id.fl_content,
            FullImageViewFragment.newInstance(
                userChatMessage.media?.baseUrl ?: "",
                userChatMessage.media?.identifier ?: "",
                userChatMessage.media?.aspect?.toFloat() ?: 0.6f,
                userChatMessage.date.time
            ),
            true,
            false,
            true
        )

    }

    override fun onImageClicked(userChatMessage: UserChatMessage) {
        showFullView(userChatMessage)
    }

    override fun onSaveClicked(userChatMessage: UserChatMessage, position: Int) {
        // Blocks a second save while the same message is still downloading.
        if (userChatMessage.downloadingStatus == DownloadingStatus.DOWNLOADING.value) {
            showToast(getString(UiR.string.please_wait))
        } else {
            saveToStorage(userChatMessage)
        }
    }

    override fun onUnknownClicked(userChatMessage: UserChatMessage) {
        // Tries the store app scheme first; if no activity handles it, the catch opens the web
        // store page instead.
        val uri: Uri = Uri.parse("market://details?id=com.example.trainerapp")
        val goToMarket =
            Intent(Intent.ACTION_VIEW, uri).apply {
                // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in a separate task.
                addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
            }

        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.trainerapp")
                )
            )
        }
    }

    override fun onChatDeepLinkAction(clickedUrl: String) {
        DeepLinkNavigator.navigateToDeepLinkDestination(
            clickedUrl,
            activity as BaseActivity<*>
        )
    }

    override fun onChatLongPress(userChatMessage: UserChatMessage) {
        // Long press only does something for messages canReport accepts.
        if (viewModel.canReport(userChatMessage)) {
            val reportDesc = requireContext().keyToString("reportMessageReport", UiR.string.reportMessageReport)
            val reportTitle = requireContext().keyToString("reportMessageTitle", UiR.string.reportMessageTitle)
            val reportMsg = requireContext().keyToString("reportMessageDescription", UiR.string.reportMessageDescription)
            val reportSent = requireContext().keyToString("reportSent", UiR.string.reportSent)

            AlertDialog.Builder(requireContext())
                .setTitle(reportTitle)
                .setMessage(reportMsg)
                .setPositiveButton(reportDesc) { dialog, _ ->
                    dialog.dismiss()
                    viewModel.report(userChatMessage)
                    showToast(reportSent)
                }
                .setNegativeButton(UiR.string.reportMessageCancel, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show()
        }
    }

    /**
     * Completed media opens or downloads; a failed upload is retried; any other state, such as an
     * upload in progress, is ignored.
     */
    override fun onAttachmentClicked(userChatMessage: UserChatMessage, saveToStorage: Boolean) {

        if (userChatMessage.media?.completed == true) {

            openChatMediaAttachment(userChatMessage, saveToStorage)

        } else if (userChatMessage.downloadingStatus == DownloadingStatus.UPLOADING_FAILED.value) {
            uploadChatMediaAttachment(userChatMessage)
        }

    }

    /**
     * Does nothing when media or its identifier is null. Local paths use the message body as file
     * name, falling back to the identifier.
     */
    private fun openChatMediaAttachment(userChatMessage: UserChatMessage, saveToStorage: Boolean) {
        userChatMessage.media?.apply {
            val identifier = this.identifier

            if (identifier != null) {
                when (userChatMessage.type) {
                    MessageType.VIDEO.value -> {
                        if (ChatUtils.isVideoLocalCopyAvailable(userChatMessage)) {

                            openVideoPlayer(identifier, userChatMessage)

                        } else {
                            startMediaDownload(userChatMessage, saveToStorage)
                        }
                    }
                    MessageType.AUDIO.value -> {
                        if (ChatUtils.isAudioLocalCopyAvailable(userChatMessage)) {
                            // These two fields are what openAudioChatFragment reads to pick direct
                            // play and the file.
                            isAudioChatDirectPlay = true
                            audioFilePath = ChatUtils.getChatAudioLocalPath(
                                identifier,
                                userChatMessage.body ?: identifier
                            )
                            openAudioChatFragment()
                        } else {
                            startMediaDownload(userChatMessage, saveToStorage)
                        }
                    }
                    else -> {
                        if (ChatUtils.isAttachmentLocalCopyAvailable(userChatMessage)) {
                            val chatAttachmentLocalPath = ChatUtils.getChatAttachmentLocalPath(
                                identifier,
                                userChatMessage.body ?: identifier
                            )

                            FileUtils.openFile(
                                chatAttachmentLocalPath,
                                requireContext()
                            )
                        } else {
                            startMediaDownload(
                                userChatMessage,
                                saveToStorage
                            )
                        }
                    }
                }
            }
        }
    }

    private fun startMediaDownload(userChatMessage: UserChatMessage, saveToStorage: Boolean) {
        // Starts the download on this fragment's coroutine scope; the block gets the fragment, the
        // message and the save flag.
        launch(block = ChatMediaDownloadStartBlock(this@ChatPagedFragment, userChatMessage, saveToStorage))
    }

    private fun openVideoPlayer(identifier: String, userChatMessage: UserChatMessage) {
        val intent = Intent(activity, VideoPlayerActivity::class.java)
            .apply {
                putExtra(
                    "video_url", ChatUtils.getChatVideoLocalPath(
                        identifier,
                        userChatMessage.body ?: identifier
                    )
                )
            }
        startActivity(intent)
    }

    /**
     * The listener goes on the activity's decor view, replacing any insets listener set there
     * before.
     */
    private fun setupKeyboardListener(listener: ((Boolean, WindowInsetsCompat) -> Unit)?) {
        activity?.let {

            val decor = activity?.window?.decorView

            if (decor != null) {
                ViewCompat.setOnApplyWindowInsetsListener(
                    decor,
                    ChatKeyboardInsetsListener(decor, this, listener)
                )
                // Forces an insets pass at once so the baseline heights are recorded without
                // waiting for a layout change.
                ViewCompat.requestApplyInsets(decor)
            }
        }
    }

    /**
     * Compares the current bottom inset with the baseline: with a baseline of 48 and a current 300
     * it returns true; with no baseline (-1) it returns false.
     */
    internal fun isKeyboardOpen(navigationHeight: Int) =
        navigationHeight != startNavigationBarHeight && startNavigationBarHeight != -1

    /**
     * Swaps the system window insets for the given values, zero by default, and lets the view
     * handle the result itself, so a caller passing only bottom clears the other three sides.
     */
    internal fun applyWindowsInsets(
        view: View,
        insets: WindowInsetsCompat,
        left: Int = 0,
        top: Int = 0,
        right: Int = 0,
        bottom: Int = 0
    ): WindowInsetsCompat {
        return ViewCompat.onApplyWindowInsets(
            view,
            insets.replaceSystemWindowInsets(
                left,
                top,
                right,
                bottom
            )
        )
    }


    override fun getLayoutRes() = UiR.layout.fragment_chat_messages

    /**
     * The navigation bar and status bar share one color on this screen.
     */
    override fun navigationBarColor() = UiR.color.colorPaleSkyBlue

    override fun statusBarColor() = UiR.color.colorPaleSkyBlue
}
