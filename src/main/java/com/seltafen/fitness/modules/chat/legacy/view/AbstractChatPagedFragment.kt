/*
 * Drives a paged chat screen: it lists messages in a reversed RecyclerView, composes text and
 * media messages, and moves media files between device storage and cloud storage. Sending builds a
 * message payload and hands it to the view model. Once the view model reports the message as sent,
 * uploadChatMediaAttachment passes the local file to the subclass's uploadFile. Downloads go the
 * other way: startAttachmentDownload writes a storage object into a local file, and listeners then
 * update the row. Attachment, camera and gallery actions pass through a bottom sheet, runtime
 * permission checks and startActivityForResult, and each result comes back through its request
 * code. The view model keeps state across these steps, such as the pending camera URI and preview
 * slots. Subclasses supply the title, company id, upload, preview, full view and audio panel
 * behaviour.
 */
package com.seltafen.fitness.modules.chat.legacy.view

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentContainerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.ui.R
import com.seltafen.fitness.modules.chat.ChatGroupDetailFragment
import com.seltafen.fitness.modules.chat.ChatGroupsFragment
import com.seltafen.fitness.modules.chat.legacy.adapter.ChatPagedAdapter
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentAudioData
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentAudioMessage
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentData
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentMessage
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentVideoData
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentVideoMessage
import com.seltafen.fitness.modules.chat.legacy.local.ImageMessage
import com.seltafen.fitness.modules.chat.legacy.local.MediaData
import com.seltafen.repository.data.MessageType
import com.seltafen.fitness.modules.chat.legacy.local.TextMessage
import com.seltafen.fitness.modules.chat.legacy.utils.ChatAttachmentType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatImageType
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.support.common.ChatFileUploadData
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.extension.loadImage
import com.seltafen.fitness.support.extension.openAppSetting
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.minutesPassed
import com.seltafen.fitness.support.helper.nextDayOfWeek
import com.seltafen.fitness.support.helper.previousDayOfWeek
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.support.utils.FileUtils
import com.seltafen.fitness.support.utils.ImageReferenceUtils
import com.seltafen.fitness.support.utils.PermissionCheckerForFragment
import com.seltafen.fitness.support.utils.firstAndLastInitials
import com.seltafen.fitness.support.utils.UploadFileSource
import com.seltafen.fitness.support.utils.ViewUtils
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.core.BaseScopeFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.StaffRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.TimeRange
import com.seltafen.repository.db.entities.UserChatMessage
import com.seltafen.repository.hubspot.HubSpotManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.storage.StorageReference
import me.everything.android.ui.overscroll.IOverScrollState
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Chat Flow:
 * 1) External File -> Local File -> Upload Server
 * 2) Upload Server -> Local File -> View
 *
 * */
abstract class AbstractChatPagedFragment : BaseScopeFragment<BaseViewModel>(), PermissionCheckerForFragment,
        View.OnClickListener, ChatPagedAdapter.ChatInteractionListener {

    /**
     * Overrides the base fragment's view model with the chat view model, built lazily by
     * ChatPagedFragmentViewModelProvider. LazyThreadSafetyMode.NONE adds no locking, so the first
     * access must not happen from two threads at once.
     */
    override val viewModel: ChatPagedFragmentViewModel by lazy(
            LazyThreadSafetyMode.NONE,
            ChatPagedFragmentViewModelProvider(this, null, null)
    )

    /**
     * These request codes identify which picker or camera flow an onActivityResult call belongs
     * to. They must stay distinct from one another, and both gallery pickers deliberately share
     * galleryRequestCode.
     */
    private val imageCaptureRequestCode = 1000
    private val videoCaptureRequestCode = 1001
    private val galleryRequestCode = 1002
    private val attachmentRequestCode = 1003
    val videoPreviewRequestCode = 3207

    /**
     * These codes route onRequestPermissionsResult to the matching handle...PermissionRequest
     * method. They must not collide with each other within that dispatch.
     */
    internal val imageCapturePermissionRequestCode = 101
    internal val videoCapturePermissionRequestCode = 102
    internal val galleryImagePermissionRequestCode = 103
    internal val attachmentPermissionRequestCode = 104
    internal val galleryVideoPermissionRequestCode = 105
    val audioRecordPermissionRequestCode = 4004


    /**
     * The permission lists are built on first use by the given lazy initializers. They are then
     * passed to areAllPermissionsGranted or isPermissionGranted before the matching picker opens.
     */
    internal val writePermission: String by lazy(ChatWritePermission)

    internal val videoCapturePermission: List<String> by lazy(ChatVideoCapturePermissions)

    internal val imageCapturePermission: List<String> by lazy(ChatImageCapturePermissions)

    val audioRecorderPermission: List<String> by lazy(ChatAudioRecorderPermissions)

    /**
     * Read once from TrainerRepository when the fragment is constructed, so later changes in the
     * repository are not seen by this instance. openVideoRecorder uses the video size and duration
     * values as recorder limits.
     */
    internal val maxAttachmentSize = TrainerRepository.getChatAttachmentMaxSize()
    internal val maxVideoAttachmentSize = TrainerRepository.getChatVideoMaxSize()
    internal val maxVideoAttachmentDuration = TrainerRepository.getChatVideoMaxDuration()

    var audioFilePath: String = ""

    /**
     * Diff callback handed to ChatPagedAdapter so the paged list can tell which messages changed
     * between submissions.
     */
    private val callback: DiffUtil.ItemCallback<UserChatMessage> = ChatMessageDiffCallback()

    var isAudioChatDirectPlay = false

    var listenBookingChanges = false

    /**
     * Kept in a field so the same listener instance is the one registered on rvChat in
     * setupChatView.
     */
    private lateinit var layoutChangeListener: View.OnLayoutChangeListener

    private lateinit var textWatcher: TextWatcher

    /**
     * Holds the touch blocker currently attached to rvChat, either for the bottom sheet or for the
     * audio panel. Holding the reference lets the same instance be removed later. It is null when
     * no blocker is installed.
     */
    private var simpleItemTouchListener: RecyclerView.SimpleOnItemTouchListener? = null
    internal lateinit var chatPagedAdapter: ChatPagedAdapter
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    /**
     * Shown in groupNameTv by setupListeners until the group header observer writes the group
     * name.
     */
    protected abstract val chatTitle: String

    abstract fun openAudioChatFragment()

    abstract fun openLiveSession(hasUpcomingBooking: Boolean)

    abstract fun checkUpcomingBooking()

    /**
     * Implemented by subclasses to start the actual upload. The date argument is the message's
     * creation time in epoch milliseconds, written as a string by uploadChatMediaAttachment.
     */
    abstract fun uploadFile(
            storageReference: StorageReference,
            uri: Uri,
            date: String,
            type: ContentType = ContentType.IMAGE
    )

    abstract fun showImagePreview()

    abstract fun showVideoPreview(filePath: String?)

    abstract fun saveToStorage(userChatMessage: UserChatMessage)

    abstract fun showFullView(userChatMessage: UserChatMessage)

    /**
     * Set only through updateSeen. Sending a message resets it to false. When the user drags the
     * list past its end, the value is forwarded to the adapter as the payload for row 0.
     */
    internal var isTrainerLastSeen = false

    /**
     * Used by setBusinessHours as the key into the assigned staff member's meta map. That map
     * holds the per-company business hours.
     */
    protected abstract val companyId: String

    /**
     * Subscribing here pairs with the unsubscribe in onDestroy. Between the two,
     * getChatUploadProgress receives upload events for the fragment's whole lifetime, not just
     * while its view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FitnessEventBus.subscribe(this)
        // updating last seen of user
        viewModel.updateLastSeen()
    }

    /**
     * setupChatView runs first: it creates the adapter and wires ivAttachment to onClick, which
     * later calls toggleBottomSheet. setupBottomSheet then assigns the lateinit
     * bottomSheetBehavior before any click can happen. The repository observers re-run enableChat
     * and setBusinessHours whenever the user, trainer or assigned staff data changes.
     */
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        setupChatView()
        setupBottomSheet()

        // Only successful results change the input state. A failed load leaves whatever
        // setupChatView set from the cached user.
        UserRepository.getCurrent().observe(viewLifecycleOwner, {

            if (it.isSuccessful) {
                enableChat(it.data()?.user?.enable_chat == true)
            }
        })

        // Both trainer and staff updates re-evaluate the banner, because setBusinessHours prefers
        // staff hours and zone and falls back to the trainer's.
        TrainerRepository.getCurrent()?.observe(viewLifecycleOwner, {
            if (it.isSuccessful) {
                setBusinessHours()
            }
        })

        StaffRepository.getAssignedStaffLive()?.observe(viewLifecycleOwner, {
            if (it.isSuccessful) {
                setBusinessHours()
            }
        })
    }

    /**
     * Starts the attachment sheet hidden. Each option row gets its own click listener object,
     * which receives this fragment so it can call back into the permission and picker methods.
     */
    private fun setupBottomSheet() {
        bottomSheetBehavior =
                BottomSheetBehavior.from<ConstraintLayout>(requireView().findViewById(R.id.bottom_sheet_attachment))
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // Dragging or expanding the sheet hides the keyboard so it does not cover the options.
        // Reaching STATE_HIDDEN by any route, including a swipe, hides the dimmed background view.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING, BottomSheetBehavior.STATE_EXPANDED -> {
                        KeyboardUtil.hideKeyboard(requireActivity())
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        Visibility(false, requireView().findViewById<View>(R.id.viewBackground))
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Each listener gets this fragment so it can call its permission checks and pickers, such
        // as openCameraCapture or openVideoRecorder.
        requireView().findViewById<ConstraintLayout>(R.id.layoutTakePhoto).setOnClickListener(ChatTakePhotoClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutRecordVideo).setOnClickListener(ChatRecordVideoClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutMicroPhone).setOnClickListener(ChatRecordAudioClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutPickGalleryPhoto).setOnClickListener(ChatPickGalleryPhotoClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutPickGalleryVideo).setOnClickListener(ChatPickGalleryVideoClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutAttachment).setOnClickListener(ChatPickDocumentClickListener(this))
        requireView().findViewById<ConstraintLayout>(R.id.layoutCancel).setOnClickListener { toggleBottomSheet(false) }
    }

    /**
     * Showing the sheet dims the background and blocks touches on the chat list. Hiding it removes
     * the blocker and clears the field, so a later hide finds nothing left to remove.
     */
    internal fun toggleBottomSheet(shouldShow: Boolean) {
        val backgroundView = requireView().findViewById<View>(R.id.viewBackground)
        backgroundView.visibility = if (shouldShow) VISIBLE else GONE
        bottomSheetBehavior.state = if (shouldShow) {
            // A new blocker instance is created on each show, and the field keeps it so the hide
            // branch can remove that same instance.
            simpleItemTouchListener = ChatListBottomSheetTouchBlocker()
            requireView().findViewById<RecyclerView>(R.id.rvChat).addOnItemTouchListener(simpleItemTouchListener!!)
            BottomSheetBehavior.STATE_EXPANDED
        } else {
            // Guarded because a hide can arrive when no blocker was installed, for example from
            // the Cancel row before any show.
            if (simpleItemTouchListener != null) {
                requireView().findViewById<RecyclerView>(R.id.rvChat).removeOnItemTouchListener(simpleItemTouchListener!!)
            }
            simpleItemTouchListener = null
            BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Requests the codes above and routes each to its handler. The handler re-checks the actual
     * grant state instead of reading grantResults, so a partial grant counts as a denial for the
     * multi-permission flows.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            imageCapturePermissionRequestCode -> handleImageCapturePermissionRequest()
            videoCapturePermissionRequestCode -> handleVideoCapturePermissionRequest()
            galleryImagePermissionRequestCode -> handleGalleryImagePermissionRequest()
            galleryVideoPermissionRequestCode -> handleGalleryVideoPermissionRequest()
            attachmentPermissionRequestCode -> handleStoragePermissionRequest()
            audioRecordPermissionRequestCode -> {
                // Both flags are set before the handler runs, because
                // showSettingsPagePopupForPermissions reads them to tell a first refusal from a
                // permanent one.
                viewModel.isAudioRecordingPermissionAsked = true
                viewModel.isWriteExternalPermissionAsked = true
                handleAudioRecordPermissionRequest()
            }
        }
    }

    /**
     * Opens the camera only if every image-capture permission is granted. Otherwise it re-enables
     * the attachment button, so the user can try again, and shows a toast.
     */
    private fun handleImageCapturePermissionRequest() {
        if (areAllPermissionsGranted(this, imageCapturePermission.toTypedArray())) {
            openCameraCapture()
        } else {
            // The same re-enable happens in the gallery handlers and in onActivityResult. That
            // suggests the attachment button can be disabled while a picker flow is pending.
            val ivAttachment = requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment)
            ivAttachment.isEnabled = true
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }

    private fun handleVideoCapturePermissionRequest() {
        if (areAllPermissionsGranted(this, videoCapturePermission.toTypedArray())) {
            openVideoRecorder()
        } else {
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }

    private fun handleStoragePermissionRequest() {
        if (isPermissionGranted(this, writePermission)) {
            openDocumentSelector()
        } else {
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }

    /**
     * The gallery flows check only writePermission, unlike camera capture, which needs the full
     * imageCapturePermission list.
     */
    private fun handleGalleryImagePermissionRequest() {
        if (isPermissionGranted(this, writePermission)) {
            openGalleryForImage()
        } else {
            val ivAttachment = requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment)
            ivAttachment.isEnabled = true
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }

    private fun handleGalleryVideoPermissionRequest() {
        if (isPermissionGranted(this, writePermission)) {
            openGalleryForVideo()
        } else {
            val ivAttachment = requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment)
            ivAttachment.isEnabled = true
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }

    /**
     * A refused audio permission does not only toast. It goes through
     * showSettingsPagePopupForPermissions, which may offer the app settings screen when asking
     * again would no longer show a prompt.
     */
    private fun handleAudioRecordPermissionRequest() {
        if (areAllPermissionsGranted(this, audioRecorderPermission.toTypedArray())) {
            openAudioChatFragment()
        } else {
            showSettingsPagePopupForPermissions()
        }
    }

    /**
     * Every result, including a cancel, re-enables the attachment button first. After that, only
     * RESULT_OK results are dispatched by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requireView throws if the view is gone, so this path assumes results arrive while the
        // view exists.
        val ivAttachment = requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment)
        ivAttachment?.isEnabled = true
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                imageCaptureRequestCode -> handleImageCaptureActivityResult(data)
                videoCaptureRequestCode -> handleVideoActivityResult(data)
                galleryRequestCode -> handleGalleryActivityResult(data)
                attachmentRequestCode -> handleStorageActivityResult(data)
                // The video preview screen returning OK means the user confirmed. The view model
                // then emits the send event that getSendMessageLiveData handles in setupListeners.
                videoPreviewRequestCode -> viewModel.sendPreviewMessage()
            }
        }
    }

    /**
     * The camera writes to the URI that openCameraCapture stored in the view model, so the file is
     * found through that saved name and not through the returned intent.
     */
    private fun handleImageCaptureActivityResult(data: Intent?) {
        viewModel.imageCaptureFileName?.let {
            if (ChatUtils.isImageFile(it)) {
                compressAndSendImage(it)
            } else {
                context?.showShortToast(getString(R.string.only_image_files_allowed))
            }

            // Cleared after handling so a later, unrelated result cannot reuse a stale capture
            // URI. It is cleared even when the file is rejected as not an image.
            viewModel.imageCaptureFileName = null
        }
    }

    /**
     * The recorder returns the video's URI in data.data. A null intent or null URI is silently
     * ignored.
     */
    private fun handleVideoActivityResult(data: Intent?) {
        data?.data?.let {
            if (ChatUtils.isVideoFile(it)) {
                // send Video
                sendAttachmentVideo(it)
            } else {
                context?.showShortToast(getString(R.string.file_not_allowed))
            }
        }
    }

    /**
     * The image and video gallery pickers share one request code, so the result is sorted by file
     * type. Images are compressed and sent, videos go through the video check, and anything else
     * is rejected with a toast.
     */
    private fun handleGalleryActivityResult(data: Intent?) {
        data?.data?.let {
            if (ChatUtils.isImageFile(it)) {
                compressAndSendImage(it, true)
            } else if (ChatUtils.isVideoFile(it)) {
                // send Video
                sendAttachmentVideo(it, true)
            } else {
                context?.showShortToast(getString(R.string.file_not_allowed))
            }
        }
    }


    /**
     * Documents go to a background check that decides the attachment type. A null result URI does
     * nothing.
     */
    private fun handleStorageActivityResult(data: Intent?) {
        data?.data?.let { uri ->
            determineTypeAndSendAttachment(uri)
        }
    }

    /**
     * The visibility flag is raised once the view exists and lowered in both onDestroyView and
     * onDestroy, so it reads false whenever there is no live chat view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.isChatVisible(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.isChatVisible(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing pairs with onCreate. It stops upload progress events from reaching a
        // destroyed fragment.
        FitnessEventBus.unSubscribe(this)
        KeyboardUtil.hideKeyboard(requireActivity())
        viewModel.isChatVisible(false)
    }

    /**
     * Toggles the disabled-chat notice and, in the opposite direction, the message field,
     * attachment button and send button. It is called with the cached user in setupChatView and
     * again whenever the live user result succeeds.
     */
    private fun enableChat(enable: Boolean) {

        if (enable) {
            requireView().findViewById<TextView>(R.id.tv_chat_disable).visibility = GONE

            requireView().findViewById<AppCompatEditText>(R.id.etMessage).isEnabled = true
            requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment).isEnabled = true
            requireView().findViewById<AppCompatImageButton>(R.id.ivSend).isEnabled = true
        } else {
            requireView().findViewById<TextView>(R.id.tv_chat_disable).visibility = VISIBLE

            requireView().findViewById<AppCompatEditText>(R.id.etMessage).isEnabled = false
            requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment).isEnabled = false
            requireView().findViewById<AppCompatImageButton>(R.id.ivSend).isEnabled = false
        }

    }


    /**
     * Builds the message list and its observers. The layout manager is reversed, so adapter
     * position 0 is the newest message, drawn at the bottom. The scroll, layout and fab logic
     * below all depend on that orientation.
     */
    private fun setupChatView() {
        enableChat(UserRepository.getCurrentUser()?.user?.enable_chat == true)
        requireView().findViewById<ConstraintLayout>(R.id.bottomView).visibility = VISIBLE

        // reverseLayout = true means position 0 is the bottom row. A larger
        // findFirstVisibleItemPosition means the user has scrolled further up into older messages.
        val linearLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)

        requireView().findViewById<RecyclerView>(R.id.rvChat).layoutManager = linearLayoutManager

        // The adapter receives both ids to tell sides apart and gets this fragment as its
        // ChatInteractionListener, so row actions such as retry and download call back here.
        chatPagedAdapter = ChatPagedAdapter(callback, viewModel.trainerId, viewModel.userId, this)
        requireView().findViewById<RecyclerView>(R.id.rvChat).adapter = chatPagedAdapter
        requireView().findViewById<RecyclerView>(R.id.rvChat).isNestedScrollingEnabled = false

        // Dragging past the end of the list (STATE_DRAG_END_SIDE) asks the adapter to show the
        // trainer's last-seen state on row 0. Returning to idle hides it again.
        val decorator =
                OverScrollDecoratorHelper.setUpOverScroll(requireView().findViewById<RecyclerView>(R.id.rvChat), OverScrollDecoratorHelper.ORIENTATION_VERTICAL)
        decorator.setOverScrollStateListener { _, _, newState ->
            when (newState) {
                IOverScrollState.STATE_IDLE/* = 0*/ -> {
                    showOverScrollSeen(false)
                }
                IOverScrollState.STATE_DRAG_START_SIDE/* = 1*/ -> {
                }
                IOverScrollState.STATE_DRAG_END_SIDE/* = 2*/ -> {
                    showOverScrollSeen(isTrainerLastSeen)
                }
                IOverScrollState.STATE_BOUNCE_BACK/* = 3*/ -> {
                }
            }
        }

        // Observed with a no-op observer so this LiveData stays active for the view's lifetime.
        // The pending-writes stream below is kept active the same way.
        viewModel.observeChatMessages()
                .observe(viewLifecycleOwner, GroupedChatsNoOpObserver)

        // ChatMessageListObserver receives this fragment so list updates can reach the adapter and
        // the scroll helpers here.
        viewModel.chatListLiveData.observe(viewLifecycleOwner, ChatMessageListObserver(this))


        // A null header changes nothing. Otherwise the header shows either the group image or the
        // name's initials, never both, since the two Visibility calls use opposite conditions.
        viewModel.chatGroupHeader.observe(viewLifecycleOwner, {
            it?.let {
                val ivGroupImage = requireView().findViewById<AppCompatImageView>(R.id.ivGroupImage)
                ivGroupImage.loadImage(it.groupImage)
                Visibility(it.groupImage.isNullOrEmpty(), requireView().findViewById<AppCompatTextView>(R.id.placeholderInitials))
                Visibility(!it.groupImage.isNullOrEmpty(), requireView().findViewById<AppCompatImageView>(R.id.ivGroupImage))
                requireView().findViewById<AppCompatTextView>(R.id.groupNameTv).text = it.groupName
                Visibility(it.showGroupsCTA, requireView().findViewById<ConstraintLayout>(R.id.clGroups))
                Visibility(it.totalUnreadCount > 0, requireView().findViewById<AppCompatTextView>(R.id.badgeTv))
                // The badge count is capped for display: a total of 150 shows "99", and a total of
                // 0 hides the badge entirely.
                requireView().findViewById<AppCompatTextView>(R.id.badgeTv).text = min(it.totalUnreadCount, 99).toString()
                Visibility(it.showImage, requireView().findViewById<View>(R.id.holderImage))
                if (it.groupImage.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.placeholderInitials).text = firstAndLastInitials(it.groupName)
                }
                setBusinessHours()

                // The down-arrow drawable appears only when the header is not for the main
                // trainer. For the main trainer all compound drawables are cleared.
                if (it.isMainTrainer) {
                    requireView().findViewById<AppCompatTextView>(R.id.groupNameTv).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.groupNameTv).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0)
                }
            }
        })

        viewModel.observerPendingWrites().observe(viewLifecycleOwner, ChatPendingWritesNoOpObserver)


        viewModel.initChat()

        viewModel.initChat()

        // Opens the group picker as a dialog on the parent fragment manager, so it is not tied to
        // this fragment's child stack.
        requireView().findViewById<ConstraintLayout>(R.id.clGroups).setOnClickListener {
            ChatGroupsFragment().show(parentFragmentManager, "javaClass")
        }

        requireView().findViewById<View>(R.id.holderImage).setOnClickListener {
            onHeaderClicked()
        }

        requireView().findViewById<AppCompatTextView>(R.id.groupNameTv).setOnClickListener {
            onHeaderClicked()
        }

        // On every scroll it updates the floating date and the scroll-to-bottom button, and it
        // checks whether older pages should load.
        requireView().findViewById<RecyclerView>(R.id.rvChat).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                setFloatingDate(chatPagedAdapter)

                // With the reversed layout this is the lowest visible row. Once position 2 or
                // higher is the lowest one showing, the newest messages are off screen and the fab
                // appears.
                val lastVisibleItem = (requireView().findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                if (lastVisibleItem >= 2) {
                    requireView().findViewById<FloatingActionButton>(R.id.fab).show()
                } else {
                    requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
                }
                // Pages in older messages when the visible window reaches the end of the loaded
                // items, but not when position 0 is visible. Example: 8 children, first visible
                // 42, 50 items gives 50 >= 50, so loadMoreChats runs. The same numbers with first
                // visible 0 do not trigger it.
                if (linearLayoutManager.childCount + linearLayoutManager.findFirstVisibleItemPosition()
                        >= linearLayoutManager.itemCount && linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                    viewModel.loadMoreChats()
                }
            }
        })

        // Uses only the new and old bottom edges. A shrinking list area returns early, so the
        // deferred scroll is not spent on that layout pass.
        layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) // list area shrank, e.g. keyboard shown
                return@OnLayoutChangeListener
            // scrollBottom is a one-shot request held by the view model. It is consumed on the
            // first layout that does not shrink the list, and the fab is hidden because the newest
            // message is then in view.
            if (viewModel.scrollBottom) {
                scrollToBottom()
                viewModel.scrollBottom = false
                requireView().findViewById<FloatingActionButton>(R.id.fab).hide()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvChat).addOnLayoutChangeListener(layoutChangeListener)
        setupListeners()
    }

    /**
     * Group details open only for group chats. With a direct message selected, tapping the header
     * does nothing.
     */
    private fun onHeaderClicked() {
        if (!viewModel.isDirectMessageSelected()) {
            ChatGroupDetailFragment().show(parentFragmentManager, "javaClass")
        }
    }


    /**
     * The banner can appear only when the trainer's businessHours feature flag is on and a direct
     * message is selected. In every other case it is hidden.
     */
    private fun setBusinessHours() {
        val isFeatureEnabled = TrainerRepository.getTrainer()?.trainer?.features?.businessHours ?: false
        if (isFeatureEnabled && viewModel.isDirectMessageSelected()) {
            // Hours come first from the assigned staff member's meta entry for companyId and
            // otherwise from the trainer. The time zone is chosen the same way, independently, so
            // the two can come from different sources.
            val hours = StaffRepository.getAssignedStaff()?.staff?.meta?.get(companyId)?.businessHours
                    ?: TrainerRepository.getTrainer()?.trainer?.businessHours
            val zone = StaffRepository.getAssignedStaff()?.staff?.timeZone
                    ?: TrainerRepository.getTrainer()?.trainer?.profile?.timeZone
            setBusinessHours(zone, hours)
        } else {
            Visibility(false, requireView().findViewById<ConstraintLayout>(R.id.businessHoursContainer))
        }
    }

    /**
     * Works out whether the current time lies inside the configured window, in the given zone.
     * Inside the window the banner is hidden. Outside it, the banner shows the day range and time
     * range in the user's locale. Any missing day or hour value returns early and leaves the
     * banner as it was.
     */
    private fun setBusinessHours(zoneId: String?, workingHoursAvailable: HashMap<String, TimeRange>?) {

        workingHoursAvailable?.let {
            // Both entries are TimeRange values whose values list holds a start at index 0 and an
            // end at index 1. getOrNull makes a short list return early instead of throwing.
            val workingDays = it["working_days"]
            val workingHours = it["working_hours"]

            val startDay = workingDays?.values?.getOrNull(0) ?: return
            if (workingHours == null) return
            val startHour = workingHours.values?.getOrNull(0) ?: return
            val endDay = workingDays.values?.getOrNull(1) ?: return
            val endHour = workingHours.values?.getOrNull(1) ?: return

            // The ENGLISH formatters parse the stored strings, which use the hh:mm a pattern. The
            // default-locale formatters only format the output shown to the user.
            val timeFormat = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
            val afterDayFormat = SimpleDateFormat("EE", Locale.ENGLISH)
            val timeFormatUser = SimpleDateFormat("hh:mm a", Locale.getDefault()) // user's Locale
            val afterDayFormatUser = SimpleDateFormat("EE", Locale.getDefault()) // user's Locale

            // TimeZone.getTimeZone falls back to GMT for an unrecognized ID, so an unknown zone
            // string still yields a calendar.
            val startCal = GregorianCalendar(TimeZone.getTimeZone(zoneId))
            startCal.previousDayOfWeek(startDay)
            // the parsed hour and minute are read back from the formatter's calendar
            timeFormat.parse(startHour)
            // SimpleDateFormat.parse leaves the parsed fields in the formatter's own calendar. The
            // hour and minute are copied from there onto startCal, keeping startCal's date.
            startCal.set(Calendar.HOUR_OF_DAY, timeFormat.calendar.get(Calendar.HOUR_OF_DAY))
            startCal.set(Calendar.MINUTE, timeFormat.calendar.get(Calendar.MINUTE))

            // endCal starts at the same instant as startCal, and nextDayOfWeek then moves it using
            // endDay. endDate captures that date before the hour is set, and it is used only for
            // the day label.
            val endCal = GregorianCalendar(TimeZone.getTimeZone(zoneId))
            endCal.timeInMillis = startCal.timeInMillis
            endCal.nextDayOfWeek(endDay)
            val endDate = endCal.time
            timeFormat.parse(endHour)
            endCal.set(Calendar.HOUR_OF_DAY, timeFormat.calendar.get(Calendar.HOUR_OF_DAY))
            endCal.set(Calendar.MINUTE, timeFormat.calendar.get(Calendar.MINUTE))

            // If the end's minutesPassed is less than the start's, the window crosses midnight, so
            // endCal is pushed one day later. For example, a start of 10:00 PM and an end of 06:00
            // AM.
            val endsNextDay = if (endCal.minutesPassed() < startCal.minutesPassed()) {
                endCal.add(Calendar.DATE, 1)
                true
            } else false

            val currentTime = GregorianCalendar(TimeZone.getTimeZone(zoneId))
            // Overnight windows use OR and same-day windows use AND. For example, if minutesPassed
            // gives 1320 for the start and 360 for the end, a current value of 1410 is inside
            // because 1410 > 1320, and so is 120 because 120 < 360.
            val withinHours = if (endsNextDay) {
                currentTime.minutesPassed() > startCal.minutesPassed() || currentTime.minutesPassed() < endCal.minutesPassed()
            } else {
                currentTime.minutesPassed() > startCal.minutesPassed() && currentTime.minutesPassed() < endCal.minutesPassed()
            }

            // Besides the time-of-day test, the current instant must fall between the full start
            // and end dates. The banner is hidden only when both tests pass.
            val withinRange = (currentTime.time.before(startCal.time) || currentTime.time.after(endCal.time)).not()
            if (withinRange && withinHours) {
                Visibility(false, requireView().findViewById<ConstraintLayout>(R.id.businessHoursContainer))
            } else {
                Visibility(true, requireView().findViewById<ConstraintLayout>(R.id.businessHoursContainer))
                // Collapses the day range when both ends format to the same short day name. Mon
                // and Fri give "Mon - Fri"; Mon and Mon give just "Mon".
                var days = afterDayFormatUser.format(startCal.time).let { time1 ->
                    afterDayFormatUser.format(endDate).let { time2 ->
                        time1 + if (time1 == time2) "" else " - $time2"
                    }
                }

                // Formatted in the default locale from the zone-adjusted instants, so the text
                // uses the device's pattern for hours and AM/PM.
                var time = timeFormatUser.format(startCal.time) + " - " + timeFormatUser.format(endCal.time)
                val typeface = Typeface.create(ResourcesCompat.getFont(requireContext(), R.font.montserratbold), Typeface.BOLD)

                // These copies use the device's default zone. If the end falls earlier in the
                // device's day than the start, " (Next Day)" is appended to the time text.
                val localStartTime = Calendar.getInstance()
                localStartTime.timeInMillis = startCal.timeInMillis
                val localEndTime = Calendar.getInstance()
                localEndTime.timeInMillis = endCal.timeInMillis
                if (localStartTime.minutesPassed() > localEndTime.minutesPassed()) {
                    time += " (Next Day)"
                }
                val dayText = SpannableString(days)
                dayText.setSpan(ForegroundColorSpan(Color.BLACK), 0, dayText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                // TypefaceSpan(Typeface) exists only from API 28. On older devices the text gets
                // the black color span but not the bold font span.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    dayText.setSpan(
                            TypefaceSpan(typeface),
                            0,
                            dayText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

                val timeText = SpannableString(time)
                timeText.setSpan(ForegroundColorSpan(Color.BLACK), 0, timeText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    timeText.setSpan(
                            TypefaceSpan(typeface),
                            0,
                            timeText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

                // Final banner text: the localized "available" string, a space, the day range, a
                // comma, and the time range. For example, "<available> Mon - Fri, 09:00 AM - 05:00
                // PM".
                requireView().findViewById<AppCompatTextView>(R.id.availableText).text = TextUtils.concat(getString(R.string.available), " ", dayText, ", ", timeText)
            }
        }
    }


    /**
     * Sets the date of message according to it's date on whichever message is coming on top of recyclerview
     */
    internal fun setFloatingDate(chatPagedAdapter: ChatPagedAdapter) {
        // Reads the last visible position. With the reversed layout that is the topmost row on
        // screen, so the label shows the date of the oldest visible message, in dd MMM yyyy form.
        if (requireView().findViewById<RecyclerView>(R.id.rvChat) != null && chatPagedAdapter.snapshot() != null) {
            // A negative position means nothing is laid out, and the label text is left unchanged.
            if ((requireView().findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager).findLastVisibleItemPosition() >= 0) {
                chatPagedAdapter.snapshot().getOrNull((requireView().findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager).findLastVisibleItemPosition())?.let {
                    requireView().findViewById<AppCompatTextView>(R.id.tv_top_time).text = ChatUtils.getChatDate(it.date, "dd MMM yyyy")
                }
            }
        }
        // The date label is shown only while the list can scroll, so a short chat that fits on one
        // screen has no floating date.
        if (isRecyclerScrollable()) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_top_time)?.visibility = VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_top_time)?.visibility = GONE
        }
    }

    /**
     * checks whether the recycler view is scrollable or not
     */
    private fun isRecyclerScrollable(): Boolean {
        // Returns true when the last item is not fully visible. For example, with 10 items and
        // findLastCompletelyVisibleItemPosition returning 7, the check 7 < 9 is true. A missing
        // layout manager or adapter counts as not scrollable.
        val layoutManager = (requireView().findViewById<RecyclerView>(R.id.rvChat)?.layoutManager as? LinearLayoutManager)
        val adapter = requireView().findViewById<RecyclerView>(R.id.rvChat)?.adapter

        return layoutManager != null && adapter != null
                && layoutManager.findLastCompletelyVisibleItemPosition() < adapter.itemCount - 1
    }


    /**
     * Wires the composer, the fab and the view model event streams. It is called at the end of
     * setupChatView, after the adapter exists.
     */
    private fun setupListeners() {

        textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The send button is enabled and tinted black only when the trimmed text is
                // non-empty. Whitespace-only input keeps it disabled and pale.
                requireView().findViewById<AppCompatImageButton>(R.id.ivSend).isEnabled = s?.trim()?.isNotEmpty() == true
                requireView().findViewById<AppCompatImageButton>(R.id.ivSend).setColorFilter(requireContext().getColorFromRes(if (s?.trim().isNullOrEmpty()) R.color.colorPaleSkyBlue2 else R.color.black))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.etMessage).addTextChangedListener(textWatcher)

        requireView().findViewById<AppCompatImageButton>(R.id.ivSend).setOnClickListener {
            // Sends the trimmed text as a TEXT message, then clears the field. Clearing fires the
            // watcher above, which disables the send button again.
            requireView().findViewById<AppCompatEditText>(R.id.etMessage).text?.trim()?.toString()?.let {
                if (it.isEmpty()) return@setOnClickListener
                sendUserMessage(it, MessageType.TEXT)
                requireView().findViewById<AppCompatEditText>(R.id.etMessage).setText("")
            }
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ivAttachment).setOnClickListener(this)
        // Position 0 is the newest message because the layout is reversed, so this scrolls to the
        // bottom of the chat.
        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.rvChat).smoothScrollToPosition(0)
        }

        requireView().findViewById<AppCompatTextView>(R.id.groupNameTv).text = chatTitle

        // Undoes disableChatRecyclerView. It pops the audio panel from the child stack, anchors
        // the list above the business hours container again, removes the touch blocker and hides
        // the shadow. It runs only when the event carries true.
        viewModel.getCloseAudioChatLiveData().observe(viewLifecycleOwner, EventObserver {
            if (it) {
                childFragmentManager.popBackStack()

                // The rule is changed in place on the existing LayoutParams and is not reapplied
                // through setLayoutParams.
                val layoutParams = requireView().findViewById<RecyclerView>(R.id.rvChat)?.layoutParams as? RelativeLayout.LayoutParams

                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.ABOVE, requireView().findViewById<ConstraintLayout>(R.id.businessHoursContainer).id)
                }

                if (simpleItemTouchListener != null) {
                    requireView().findViewById<RecyclerView>(R.id.rvChat).removeOnItemTouchListener(simpleItemTouchListener!!)
                }
                simpleItemTouchListener = null
                Visibility(false, requireView().findViewById<View>(R.id.v_shadow_bg))
            }
        })

        // A finished audio recording arrives as one event and is sent as an attachment message
        // with its size and duration.
        viewModel.getAudioAttachmentLiveData().observe(viewLifecycleOwner, EventObserver {
            sendUserAttachmentMessage(it.body, it.messageType, it.identifier, fileSize = it.fileSize, duration = it.duration)
        })

        // Sends whichever preview slots are filled: image, document, video. Each slot is cleared
        // after sending, so a repeated event cannot post the same preview twice.
        viewModel.getSendMessageLiveData().observe(viewLifecycleOwner, EventObserver {
            viewModel.imagePreview?.let {
                sendUserMessage(it.thumbnail, it.messageType, it.compressedFileName, it.aspectRatio)
                viewModel.imagePreview = null
            }

            viewModel.attachmentPreview?.let {
                sendUserAttachmentMessage(it.fileName, it.messageType, it.fileIdentifier, fileSize = it.fileSize)
                viewModel.attachmentPreview = null
            }

            viewModel.attachmentVideoPreview?.let {
                sendUserAttachmentMessage(it.fileName, it.messageType, it.fileIdentifier, thumbnail = it.thumbnail, aspect = it.aspectRatio, width = it.width, height = it.height, duration = it.duration, fileSize = it.fileSize)
                viewModel.attachmentVideoPreview = null
            }
        })

        // Once the view model reports a message as sent, its media file is uploaded. Text messages
        // have no media identifier, so uploadChatMediaAttachment returns for them.
        viewModel.getSenderMessageSentLiveData().observe(viewLifecycleOwner, EventObserver { userChatMessage ->
            uploadChatMediaAttachment(userChatMessage)
        })
    }

    /**
     * Maps the message type to a local file path and a storage reference, then calls the
     * subclass's uploadFile. Types compare case-insensitively with the MessageType values. The
     * body serves as the file name, falling back to the identifier, except for images, whose path
     * uses only the identifier.
     */
    open fun uploadChatMediaAttachment(userChatMessage: UserChatMessage) {
        val groupId = viewModel.getSelectedGroupId()
        val identifier = userChatMessage.media?.identifier
        // Without a media identifier there is no file to locate or upload, so nothing happens.
        identifier ?: return
        if (userChatMessage.type.equals(MessageType.ATTACHMENT.value, ignoreCase = true)) {
            val fileName = ChatUtils.getChatAttachmentLocalPath(identifier, userChatMessage.body
                    ?: identifier)
            val storageReference = ChatUtils.getFileStoragePathForAttachment(identifier, groupId)
            uploadFile(storageReference, Uri.fromFile(File(fileName)), userChatMessage.date.time.toString(), ContentType.FILE)
        } else if (userChatMessage.type.equals(MessageType.VIDEO.value, ignoreCase = true)) {
            val fileName = ChatUtils.getChatVideoLocalPath(identifier, userChatMessage.body
                    ?: identifier)
            val storageReference = ChatUtils.getFileStoragePathForVideo(identifier, groupId)
            uploadFile(storageReference, Uri.fromFile(File(fileName)), userChatMessage.date.time.toString(), ContentType.VIDEO)
        } else if (userChatMessage.type.equals(MessageType.AUDIO.value, ignoreCase = true)) {
            val fileName = ChatUtils.getChatAudioLocalPath(identifier, userChatMessage.body
                    ?: identifier)
            val storageReference = ChatUtils.getFileStoragePathForAudio(identifier, groupId)
            uploadFile(storageReference, Uri.fromFile(File(fileName)), userChatMessage.date.time.toString(), ContentType.AUDIO)
        } else if (userChatMessage.type.equals(MessageType.IMAGE.value, ignoreCase = true)) {
            val fileName = ChatUtils.getChatImagePath(identifier)
            val storageReference = ChatUtils.getFileStoragePath(identifier, groupId)
            // The image branch omits the type, so uploadFile receives its default,
            // ContentType.IMAGE.
            uploadFile(storageReference, Uri.fromFile(File(fileName)), userChatMessage.date.time.toString())
        }
    }

    /**
     * Posting defers the scroll until after pending layout work, so newly added rows are measured
     * first. Offset 0 at position 0 pins the newest message to the bottom edge of the reversed
     * list.
     */
    internal fun scrollToBottom() {
        // scrolling chat to bottom
        requireView().findViewById<RecyclerView>(R.id.rvChat)?.post {
            (requireView().findViewById<RecyclerView>(R.id.rvChat)?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
        }
    }

    /**
     * Builds and queues a TEXT or IMAGE payload. Any other type throws IllegalArgumentException,
     * because attachments, audio and video go through sendUserAttachmentMessage.
     */
    private fun sendUserMessage(
            message: String,
            messageType: MessageType,
            identifier: String = "",
            aspect: Float = 1.0f,
            fileSize: Long = -1
    ) {
        // Each send logs the event, resets the last-seen flag, bumps the view model's message
        // count and scrolls to the newest message before the payload is built.
        HubSpotManager.logHubSpotEvent("client_sent_message")
        updateSeen(false)
        viewModel.totalMessages++
        scrollToBottom()
        val groupId = viewModel.getSelectedGroupId()

        // Both dates are set to the current time at the moment of sending. For images, base_path
        // is set only when a group id is present and non-empty; otherwise it is null.
        val payload = when (messageType) {

            MessageType.IMAGE -> {
                ImageMessage(
                        Date(),
                        Date(),
                        viewModel.userId,
                        messageType.value,
                        MediaData(
                                aspect,
                                identifier = identifier,
                                imageData = message,
                                base_path = if (groupId.isNullOrEmpty().not()) ImageReferenceUtils.getGroupChatStoragePath(groupId!!) else null
                        )
                )
            }
            MessageType.TEXT -> {
                TextMessage(
                        Date(),
                        Date(),
                        message,
                        viewModel.userId,
                        messageType.value
                )
            }
            else -> {
                throw IllegalArgumentException("Only Image and Text Type Allowed. Add as per requirement. Use #sendUserAttachmentMessage for attachment type of payload ")
            }
        }
        viewModel.add(payload)
    }

    /**
     * The attachment counterpart of sendUserMessage. Each accepted type gets its own payload
     * class, and the parameters are mapped into that type's data object. The video payload uses
     * the thumbnail as its imageData.
     */
    private fun sendUserAttachmentMessage(
            body: String,
            messageType: MessageType,
            identifier: String = "",
            aspect: Float = 1.0f,
            fileSize: Long = -1,
            thumbnail: String = "",
            width: Float = 0f,
            height: Float = 0f,
            duration: Int = 0
    ) {
        HubSpotManager.logHubSpotEvent("client_sent_message")
        updateSeen(false)
        viewModel.totalMessages++
        scrollToBottom()
        val groupId = viewModel.getSelectedGroupId()

        val payload = when (messageType) {
            // Documents carry only the identifier, the size and the optional group base path, plus
            // the body as the file name.
            MessageType.ATTACHMENT -> {
                AttachmentMessage(
                        Date(),
                        Date(),
                        body,
                        viewModel.userId,
                        messageType.value,
                        attachment = AttachmentData(
                                identifier = identifier,
                                size = fileSize,
                                base_path = if (groupId.isNullOrEmpty().not()) ImageReferenceUtils.getGroupChatStoragePath(groupId!!) else null
                        )
                )
            }
            MessageType.VIDEO -> {
                AttachmentVideoMessage(
                        Date(),
                        Date(),
                        body,
                        viewModel.userId,
                        messageType.value,
                        AttachmentVideoData(
                                identifier = identifier,
                                size = fileSize,
                                imageData = thumbnail,
                                aspect = aspect,
                                width = width,
                                height = height,
                                duration = duration,
                                base_path = if (groupId.isNullOrEmpty().not()) ImageReferenceUtils.getGroupChatStoragePath(groupId!!) else null
                        )
                )
            }
            MessageType.AUDIO -> {
                AttachmentAudioMessage(
                        Date(),
                        Date(),
                        body,
                        viewModel.userId,
                        messageType.value,
                        AttachmentAudioData(
                                identifier = identifier,
                                size = fileSize,
                                duration = duration,
                                base_path = if (groupId.isNullOrEmpty().not()) ImageReferenceUtils.getGroupChatStoragePath(groupId!!) else null
                        )
                )
            }
            else -> {
                throw IllegalArgumentException("Only Attachment, Audio, Video Type Allowed. Add as per requirement. Use #sendUserMessage for Text and Image type of payload ")
            }
        }
        // Payloads are handed to the view model. uploadChatMediaAttachment runs later, when the
        // sent event arrives, not here.
        viewModel.add(payload)
    }

    /**
     * Both gallery pickers use ACTION_GET_CONTENT with a broad type and narrow it through
     * EXTRA_MIME_TYPES to the lists from ChatUtils. The result is checked again by file type in
     * handleGalleryActivityResult.
     */
    internal fun openGalleryForVideo() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "video/*"
            putExtra(Intent.EXTRA_MIME_TYPES, ChatUtils.getSupportedVideoMimeType().toTypedArray())
        }
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_media)),
                galleryRequestCode
        )
    }

    internal fun openGalleryForImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_MIME_TYPES, ChatUtils.getSupportedImageMimeType().toTypedArray())
        }

        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_media)),
                galleryRequestCode
        )
    }

    internal fun openCameraCapture() {
        if (Build.VERSION.SDK_INT >= 24) {
            activity?.let {
                val values = ContentValues(1)
                values.put(MediaStore.Images.Media.MIME_TYPE, ChatImageType.JPG.mimeType)
                it.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        ?.let { captureImageFileUri ->
                            viewModel.imageCaptureFileName = captureImageFileUri

                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.imageCaptureFileName!!)

                            startActivityForResult(
                                    Intent.createChooser(intent, getString(R.string.select_media)),
                                    imageCaptureRequestCode
                            )
                        } ?: showToast("Insert Failed")
            }
        } else {
            // The stored URI is what handleImageCaptureActivityResult later reads, because the
            // camera writes to EXTRA_OUTPUT and not to the result intent.
            viewModel.imageCaptureFileName = Uri.fromFile(FileUtils.getImageCapturePath())
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, viewModel.imageCaptureFileName!!)

            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_media)),
                    imageCaptureRequestCode
            )
        }
    }

    /**
     * Launches the system recorder with a duration limit and a size limit taken from the
     * repository values.
     */
    fun openVideoRecorder() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
            putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoAttachmentDuration.toInt())
            // EXTRA_SIZE_LIMIT is in bytes, so the repository value is scaled by 1024 * 1024. For
            // example, 25 becomes 26,214,400.
            putExtra(MediaStore.EXTRA_SIZE_LIMIT, maxVideoAttachmentSize * 1024 * 1024)
        }
        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_media)),
                videoCaptureRequestCode
        )
    }

    fun openDocumentSelector() {
        val mimeTypes = arrayOf(
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
        )

        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "*/*"
            addCategory(Intent.CATEGORY_OPENABLE)
            putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        }

        startActivityForResult(
                Intent.createChooser(intent, getString(R.string.select_media)),
                attachmentRequestCode
        )
    }

    /**
     * The loading indicator is raised here on the calling thread, before compression and sending
     * move to Dispatchers.IO in the block, which receives this fragment.
     */
    private fun compressAndSendImage(uri: Uri, isFromGallery: Boolean = false) {
        showLoading(true)
        launch(Dispatchers.IO, block = ChatImageCompressAndSendBlock(this, uri, isFromGallery))
    }

    /**
     * Type detection and video checks read the file from disk, so both run in IO blocks that
     * receive this fragment and call back into it.
     */
    private fun determineTypeAndSendAttachment(uri: Uri) {
        launch(Dispatchers.IO, block = ChatAttachmentCheckAndSendBlock(this, uri))
    }

    private fun sendAttachmentVideo(uri: Uri, fromGallery: Boolean = false) {
        launch(Dispatchers.IO, block = ChatVideoCheckAndSendBlock(this, uri, fromGallery))
    }

    /**
     * Handles only the back and attachment buttons. The attachment button opens the option sheet,
     * and any other view id is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                activity?.onBackPressed()
            }
            R.id.ivAttachment -> {
                toggleBottomSheet(true)
            }
        }
    }

    /**
     * EventBus delivers upload progress on the main thread, and each update is passed to the view
     * model so it can update the chat state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getChatUploadProgress(fileUploadData: ChatFileUploadData) {
        dump("ChatPagedFragmentViewModel getChatUploadProgress $fileUploadData")
        viewModel.updateChatUploadData(fileUploadData)
    }

    protected abstract fun openGroupDetails()

    /**
     * Downloads a message's media from storage into its local file. The storage source and local
     * path depend on the message type, and the body is used as the file name when present.
     */
    fun startAttachmentDownload(userChatMessage: UserChatMessage, saveToStorage: Boolean) {
        // The reset block is launched before the identifier check, so it runs even if the method
        // then returns for a message without media.
        launch(block = ChatDownloadProgressResetBlock(this, userChatMessage))
        // Refreshes the row first, then builds the pair of storage reference and local target
        // file. A missing identifier makes the whole method return with no download.
        val option = userChatMessage.media?.identifier?.let {
            notifyUserChat(userChatMessage)
            val path = userChatMessage.media?.baseUrl ?: ""
            if (userChatMessage.type.equals(MessageType.ATTACHMENT.value, ignoreCase = true)) {
                Pair(ChatUtils.getDownloadStorageRef(it, false, UploadFileSource.CHAT_ATTACHMENT, path), File(ChatUtils.getChatAttachmentLocalPath(it, userChatMessage.body
                        ?: it)))
            } else if (userChatMessage.type.equals(MessageType.VIDEO.value, ignoreCase = true)) {
                Pair(ChatUtils.getDownloadStorageRef(it, false, UploadFileSource.CHAT_VIDEO, path), File(ChatUtils.getChatVideoLocalPath(it, userChatMessage.body
                        ?: it)))
            } else if (userChatMessage.type.equals(MessageType.AUDIO.value, ignoreCase = true)) {
                Pair(ChatUtils.getDownloadStorageRef(it, false, UploadFileSource.CHAT_AUDIO, path), File(ChatUtils.getChatAudioLocalPath(it, userChatMessage.body
                        ?: it)))
            } else {
                // Any type not matched above, including images, uses the CHAT source but still
                // writes to the attachment local path.
                Pair(ChatUtils.getDownloadStorageRef(it, false, UploadFileSource.CHAT, path), File(ChatUtils.getChatAttachmentLocalPath(it, userChatMessage.body
                        ?: it)))
            }
        } ?: return
        // Firebase writes the object into the local File, and the three listeners receive this
        // fragment, the message and the saveToStorage flag to report progress, success and
        // failure.
        option.first.getFile(option.second)
                .addOnProgressListener(ChatAttachmentDownloadProgressListener(this, userChatMessage, saveToStorage))
                .addOnSuccessListener(ChatAttachmentDownloadSuccessListener(this, userChatMessage, saveToStorage))
                .addOnFailureListener(ChatAttachmentDownloadFailureListener(this, userChatMessage, saveToStorage))
    }

    /**
     * Passes the message to the subclass's saveToStorage.
     */
    internal fun shouldSaveToStorage(userChatMessage: UserChatMessage) {
        saveToStorage(userChatMessage)
    }

    /**
     * Finds the row by equality in the adapter's current snapshot and redraws it, so an
     * out-of-date snapshot may not locate the message.
     */
    private fun notifyUserChat(userChatMessage: UserChatMessage) {
        val itemToBeUpdated = (chatPagedAdapter.snapshot().indexOf(userChatMessage))
        chatPagedAdapter.notifyItemChanged(itemToBeUpdated)
    }

    /**
     * Tracks whether the trainer's last-seen state may be shown. Sending passes false here.
     */
    private fun updateSeen(isSeenShown: Boolean) {
        isTrainerLastSeen = isSeenShown
    }

    /**
     * Only updates when the newest row, position 0, is fully visible. It passes show as a
     * partial-bind payload, so the adapter can update just the seen marker.
     */
    private fun showOverScrollSeen(show: Boolean) {
        if (requireView().findViewById<RecyclerView>(R.id.rvChat) != null) {
            val linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.rvChat).layoutManager as LinearLayoutManager
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                (requireView().findViewById<RecyclerView>(R.id.rvChat).adapter as ChatPagedAdapter).notifyItemChanged(0, show)
            }
        }
    }

    /**
     * Accepts only the PDF, XLS, XLSX, DOCX and DOC extensions.
     */
    internal fun hasValidExtension(fileName: String): Boolean {
        val uri = Uri.parse(fileName)
        // Dots are stripped and the result is lowercased before comparing, so ".PDF" and "pdf"
        // both match the PDF extension.
        val extension = FileUtils.getExtensionFromUri(uri).replace(".", "").toLowerCase()
        return extension == ChatAttachmentType.PDF.extension || extension == ChatAttachmentType.XLS.extension || extension == ChatAttachmentType.XLSX.extension || extension == ChatAttachmentType.DOCX.extension || extension == ChatAttachmentType.DOC.extension
    }


    /**
     * A retry only re-binds the row, which lets the adapter attempt the image load again.
     */
    override fun onImageRetryClicked(userChatMessage: UserChatMessage, position: Int) {
        if (requireView().findViewById<RecyclerView>(R.id.rvChat).adapter is ChatPagedAdapter) {
            (requireView().findViewById<RecyclerView>(R.id.rvChat).adapter as ChatPagedAdapter).notifyItemChanged(position)
        }
    }

    /**
     * Copies a downloaded video into a public download location. If there is no local copy yet, it
     * goes through onAttachmentClicked with true instead.
     */
    fun saveVideoToFileSystem(userChatMessage: UserChatMessage) {
        // The download target is named after the body and falls back to the media identifier.
        // Nothing happens if both are null.
        val identifier = userChatMessage.body ?: userChatMessage.media?.identifier

        if (identifier == null) {
            return
        }

        // A null target from ChatUtils ends the save silently.
        val file = ChatUtils.getVideoFilePathForDownload(identifier) ?: return

        userChatMessage.media?.let { messageAttachment ->
            messageAttachment.identifier?.let {
                if (ChatUtils.isVideoLocalCopyAvailable(userChatMessage)) {
                    val localAttachmentPath = ChatUtils.getChatVideoLocalPath(it, userChatMessage.body
                            ?: identifier)
                    val localFile = File(localAttachmentPath)
                    if (localFile.exists()) {
                        // copyTo with overwrite true replaces an earlier saved file of the same
                        // name instead of throwing.
                        localFile.copyTo(file, true)

                        if (file.exists()) {
                            showToast(getString(R.string.saved_successfully))
                            // Scanning registers the new file with the media store so gallery apps
                            // can see it. The attachment and audio saves below skip this step.
                            ViewUtils.scanFileThroughMediaScanner(requireContext(), arrayOf(file.path))
                        } else {
                            showToast(getString(R.string.something_went_wrong))
                        }

                    } else {
                        showToast(getString(R.string.something_went_wrong))
                    }
                } else {
                    onAttachmentClicked(userChatMessage, true)
                }
                return
            }
        }


    }

    /**
     * Same flow as the video save, with attachment paths. The user gets a toast for success or
     * failure and no media scan.
     */
    fun saveAttachmentToFileSystem(userChatMessage: UserChatMessage) {
        val identifier = userChatMessage.body ?: userChatMessage.media?.identifier

        if (identifier == null) {
            return
        }

        val file = ChatUtils.getFileFilePathForDownload(identifier) ?: return

        userChatMessage.media?.let { messageAttachment ->
            messageAttachment.identifier?.let {
                if (ChatUtils.isAttachmentLocalCopyAvailable(userChatMessage)) {
                    val localAttachmentPath = ChatUtils.getChatAttachmentLocalPath(it, userChatMessage.body
                            ?: identifier)
                    val localFile = File(localAttachmentPath)
                    if (localFile.exists()) {
                        localFile.copyTo(file, true)

                        if (file.exists()) {
                            showToast(getString(R.string.saved_successfully))
                        } else {
                            showToast(getString(R.string.something_went_wrong))
                        }

                    } else {
                        showToast(getString(R.string.something_went_wrong))
                    }
                } else {
                    onAttachmentClicked(userChatMessage, true)
                }
                return
            }
        }

    }

    /**
     * Same flow as the video save, with audio paths and local copy checks, and no media scan.
     */
    fun saveAudioToFileSystem(userChatMessage: UserChatMessage) {
        val identifier = userChatMessage.body ?: userChatMessage.media?.identifier

        if (identifier == null) {
            return
        }

        val file = ChatUtils.getAudioFilePathForDownload(identifier) ?: return

        userChatMessage.media?.let { messageAttachment ->
            messageAttachment.identifier?.let {
                if (ChatUtils.isAudioLocalCopyAvailable(userChatMessage)) {
                    val localAudioPath = ChatUtils.getChatAudioLocalPath(it, userChatMessage.body
                            ?: identifier)
                    val localFile = File(localAudioPath)
                    if (localFile.exists()) {
                        localFile.copyTo(file, true)

                        if (file.exists()) {
                            showToast(getString(R.string.saved_successfully))
                        } else {
                            showToast(getString(R.string.something_went_wrong))
                        }

                    } else {
                        showToast(getString(R.string.something_went_wrong))
                    }
                } else {
                    onAttachmentClicked(userChatMessage, true)
                }
                return
            }
        }

    }


    fun setupLiveSessionVisibility(bookingCount: Int) {

    }

    /**
     * Prepares the list for the audio panel. It shows a shadow, moves the list above the audio
     * container and blocks list touches. The close-audio-chat observer in setupListeners undoes
     * each of these steps.
     */
    fun disableChatRecyclerView() {

        Visibility(true, requireView().findViewById<View>(R.id.v_shadow_bg))

        val layoutParams = requireView().findViewById<RecyclerView>(R.id.rvChat)?.layoutParams as? RelativeLayout.LayoutParams

        if (layoutParams != null) {
            layoutParams.addRule(RelativeLayout.ABOVE, requireView().findViewById<FragmentContainerView>(R.id.fg_audio_chat_container).id)
        }

        // This replaces whatever blocker reference was held before. Only the new instance can
        // later be removed through the field.
        simpleItemTouchListener = ChatListAudioPanelTouchBlocker()
        if (simpleItemTouchListener != null) {
            requireView().findViewById<RecyclerView>(R.id.rvChat).addOnItemTouchListener(simpleItemTouchListener!!)
        }
    }

    /**
     * Offers the settings screen only after both flags show a request was made and the system
     * would no longer show a rationale for either permission. Otherwise it falls back to the
     * failure toast.
     */
    private fun showSettingsPagePopupForPermissions() {
        val isRecordAudioPermissionDeniedForEver = viewModel.isAudioRecordingPermissionAsked &&
                !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.RECORD_AUDIO)

        val isWriteExternalPermissionDeniedForEver = viewModel.isAudioRecordingPermissionAsked &&
                !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The popup message starts from the voice-message text and adds the microphone and storage
        // parts only for permissions that are still denied.
        if (isRecordAudioPermissionDeniedForEver && isWriteExternalPermissionDeniedForEver) {


            val permStringBuilder = StringBuilder(getString(R.string.permission_required_voice_message))

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_DENIED) {
                val microPhoneString = SpannableString(getString(R.string.permission_required_microphone))
                microPhoneString.setSpan(StyleSpan(Typeface.BOLD), 0, microPhoneString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                permStringBuilder.append(microPhoneString)
            }

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED) {
                val storageString = SpannableString(getString(R.string.permission_required_storage))
                storageString.setSpan(StyleSpan(Typeface.BOLD), 0, storageString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                permStringBuilder.append(storageString)
            }
            // DialogPopup is configured through static setters before show, so each setter call
            // must come before DialogPopup.show for it to apply. The dialog cannot be dismissed
            // without choosing a button, and the positive button opens the app's settings page.
            DialogPopup.setTitle(getString(R.string.txt_alert))
            DialogPopup.setMessage(permStringBuilder.toString())
            DialogPopup.isCancellable(false)
            DialogPopup.setPositiveButtonText(getString(R.string.txt_open_settings)) {
                requireActivity().openAppSetting()
            }
            DialogPopup.setNegativeButtonText(getString(R.string.txt_cancel))

            DialogPopup.show(childFragmentManager)
        } else {
            // Covers refusals where the system can still show the permission prompt, so asking
            // again in the app remains possible.
            context?.showShortToast(getString(R.string.failed_permission))
        }
    }
}
