/*
 * Runs a full-screen one-to-one video session that starts, on first creation, only after camera
 * and microphone are granted and a booking id comes from the launching intent. View-model LiveData
 * drive rendering: each local or remote member update attaches that member's video track as a sink
 * in one of two swappable containers. localBlock, remoteBlock and each container's tag (the Member
 * drawn there) are the shared state that the swap, rearrange and configuration handlers read back.
 * Layout alternates between a PIP style, with a small card over a full-screen primary, and a SPLIT
 * style halved by orientation. An AudioSwitch picks the output device. Stopping, the hang-up
 * button or a ringing or off-hook phone call disconnects, stamps the booking's end time and
 * finishes.
 */
package com.seltafen.fitness.ui.livesession

import android.Manifest
import android.app.PictureInPictureParams
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.ui.R as UiR
import com.seltafen.fitness.support.common.EventObserver
import com.seltafen.fitness.support.extension.openAppSetting
import com.seltafen.fitness.support.extension.screenHeight
import com.seltafen.fitness.support.extension.screenWidth
import com.seltafen.fitness.support.extension.showShortToast
import com.seltafen.fitness.support.helper.KeyboardUtil
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.animateToHeight
import com.seltafen.fitness.support.utils.animateToWidth
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseScopeActivity
import com.seltafen.fitness.ui.livesession.adapter.VideoCallAudioDeviceAdapter
import com.seltafen.fitness.ui.livesession.viewmodel.CallState
import com.seltafen.fitness.ui.livesession.viewmodel.Member
import com.seltafen.fitness.ui.livesession.viewmodel.VideoCallViewModel
import com.seltafen.fitness.ui.popup.DialogPopup
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.TrainerRepository
import com.google.android.material.card.MaterialCardView
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.video.Room
import com.twilio.video.VideoScaleType
import com.twilio.video.VideoTextureView

import tvi.webrtc.RendererCommon

class VideoCallActivity : BaseScopeActivity<VideoCallViewModel>(), FragmentNavigation {
  companion object {
    /**
     * KEY_MEETING_ID names the intent extra read by initConnection, and a missing or empty value
     * keeps the call from starting. RC_CAMERA_MIC is sent with the permission request, but
     * onRequestPermissionsResult never compares against it.
     */
    const val KEY_MEETING_ID = "key_meeting_date"
    const val RC_CAMERA_MIC = 291
  }

  val TAG = VideoCallActivity::class.java.simpleName

  /**
   * Only rearrangeBlocks changes this between PIP and SPLIT. setLocalBlock, refreshUI,
   * updateAspectRatio and onConfigurationChanged branch on it.
   */
  private var currentLayoutStyle = LayoutStyle.PIP
  /**
   * This is reapplied to the remote view when returning to PIP. updateAspectRatio switches it to
   * ASPECT_FIT for wide feeds, and nothing here sets it back to ASPECT_FILL.
   */
  private var remoteViewScaleType = VideoScaleType.ASPECT_FILL
  /**
   * These point at whichever containers currently show each side, and setLocalBlock and
   * setRemoteBlock reassign them on every bind, so they move after swaps and rearranges.
   */
  private var localBlock: View? = null
  private var remoteBlock: View? = null
  var audioSwitch: AudioSwitch? = null
  var audioManager: AudioManager? = null
  var popupWindow: PopupWindow? = null
  /**
   * This mirrors whether the room is CONNECTED, and checkAudioOutput acts only while it is true.
   */
  var isConnected = false
  var audioAdapter: VideoCallAudioDeviceAdapter? = null

  /**
   * The lazy delegate uses no synchronisation, so it relies on the view model being touched from
   * the main thread only.
   */
  override val viewModel: VideoCallViewModel by lazy(
    LazyThreadSafetyMode.NONE,
    VideoCallViewModelProvider(this, null, null)
  )
  var telephonyManager: TelephonyManager? = null

  override fun getLayoutRes(): Int = R.layout.activity_video_call

  @RequiresApi(31)
  override fun onCreate(savedInstanceState: Bundle?) {
    // A window feature has to be requested before content is added, which is why this runs ahead
    // of super.onCreate. audioAdapter is built in setupView before setupAudioSwitch starts the
    // switch, so the switch callback always has an adapter to fill.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)
    makeFullScreen()
    setupListener()
    setupView(savedInstanceState)
    setupViewModelObserver()
    setupAudioSwitch()
  }

  override fun onStop() {
    super.onStop()
    // Any stop ends the session and records an end timestamp, so the call does not survive the
    // activity being stopped.
    hangUp()
  }

  /**
   * Content is laid out under a transparent status bar, and the soft keyboard is kept hidden for
   * the whole screen.
   */
  private fun makeFullScreen() {
    val window = window
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    window.statusBarColor = Color.TRANSPARENT
    KeyboardUtil.alwaysHideKeyboard(this)
  }

  private fun setupView(savedInstanceState: Bundle?) {

    // On first creation the local member goes into the primary container and the connection
    // starts. On recreation, the view model's isLocalBlockPrimary restores which container holds
    // each side, and no new connection or permission check is made here.
    if (savedInstanceState == null) {

      localBlock = findViewById(R.id.primaryBlock)
      remoteBlock = findViewById(R.id.secondaryBlock)
      //Check permissions for starting call
      verifyRequiredPermissions()
    } else {

      if (viewModel.isLocalBlockPrimary) {
        localBlock = findViewById(R.id.primaryBlock)
        remoteBlock = findViewById(R.id.secondaryBlock)
      } else {
        localBlock = findViewById(R.id.secondaryBlock)
        remoteBlock = findViewById(R.id.primaryBlock)
      }
    }
    setupAudioAdapter()
  }

  /**
   * If both permissions are already granted the session starts at once. Otherwise the request flow
   * runs, which can end in the settings dialog.
   */
  private fun verifyRequiredPermissions() = if (hasPermissions()) {
    initConnection()
  } else {
    requestPermissionForCameraAndMicrophone()
  }

  private fun setupAudioAdapter() {
    // The adapter starts with an empty device list. The AudioSwitch callback fills it later, and
    // picking a row routes back into onAudioDeviceChanged.
    audioAdapter = VideoCallAudioDeviceAdapter(arrayListOf(), null, onAudioDeviceChanged())
  }

  private fun setupListener() {

    findViewById<AppCompatImageView>(R.id.ivHangUp).setOnClickListener {
      hangUp()
    }

    val currentlyPrimary = findViewById<View>(R.id.primaryBlock)
    currentlyPrimary.findViewById<View>(R.id.dummyView).setOnClickListener {
      // ivHangUp's tag stores whether the controls are currently hidden. An unset tag counts as
      // false, so the first tap hides them and the next tap shows them.
      hideControls(!((findViewById<AppCompatImageView>(R.id.ivHangUp).tag as? Boolean) ?: false))
    }

    val secondaryBlock = findViewById<View>(R.id.secondaryBlock)
    // Tapping the small secondary view swaps which member is drawn in each container.
    secondaryBlock.findViewById<View>(R.id.dummyView).setOnClickListener {
      toggleBlocks()
    }

    findViewById<AppCompatImageView>(R.id.ivRearrange).setOnClickListener {
      rearrangeBlocks()
    }

    findViewById<AppCompatImageView>(R.id.ivAudioSource).setOnClickListener { showAudioSelectionDialog() }

    findViewById<AppCompatImageView>(R.id.ivWindowSwitch).setOnClickListener {
      // Each tap adds another 180-degree turn to the icon as visual feedback, while the actual
      // camera switch is left to the view model.
      findViewById<AppCompatImageView>(R.id.ivWindowSwitch).animate().rotationBy(180f).start()
      viewModel.requestSwitchCamera()
    }

    findViewById<AppCompatImageView>(R.id.ivMute).setOnClickListener { viewModel.toggleMute() }

    findViewById<AppCompatImageView>(R.id.ivVideo).setOnClickListener {
      viewModel.toggleVideo()
      // When the local side fills the primary container, it is first swapped into the secondary
      // one. refreshUI then shows or hides the secondary containers according to whether local
      // video is enabled.
      if (localBlock == findViewById<View>(R.id.primaryBlock))
        toggleBlocks()
      refreshUI()
    }
    telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    // From API 31 the call-state callback needs READ_PHONE_STATE, so it is registered only when
    // that is granted, and without it phone calls do not end the session. Older versions use the
    // deprecated listener with no such check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(
          this,
          Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
      ) {
        telephonyManager?.registerTelephonyCallback(mainExecutor, telephonyCallback)
      }
    } else {
      telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    audioSwitch?.stop()
    // Unregistering repeats the same version and permission test as registration, so it undoes
    // exactly what setupListener registered.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (androidx.core.content.ContextCompat.checkSelfPermission(
          this,
          Manifest.permission.READ_PHONE_STATE
        ) == PackageManager.PERMISSION_GRANTED
      ) {
        telephonyManager?.unregisterTelephonyCallback(telephonyCallback)
      }
    } else {
      telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }
  }

  /**
   * The lazy delegate keeps the TelephonyCallback subclass from being created unless the API 31
   * path reads it. Both ringing and off-hook states end the video session.
   */
  @delegate:RequiresApi(31)
  private val telephonyCallback: TelephonyCallback by lazy(LazyThreadSafetyMode.NONE) {
    object : TelephonyCallback(), TelephonyCallback.CallStateListener {
      override fun onCallStateChanged(state: Int) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
          hangUp()
        }
      }
    }
  }

  /**
   * This is the pre-API 31 counterpart of telephonyCallback, and it hangs up on the same two call
   * states.
   */
  @Suppress("DEPRECATION")
  private val phoneStateListener = object : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
      super.onCallStateChanged(state, phoneNumber)
      when (state) {
        TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> hangUp()
      }
    }
  }

  private fun setupViewModelObserver() {
    // Room-token and disconnect-error handling are delegated to separate observer classes that
    // receive this activity. The disconnect error is wrapped in EventObserver.
    viewModel.twilioLD.observe(
      this, RoomTokenObserver(
        this@VideoCallActivity
      )
    )

    viewModel.localMemberLD.observe(this) {
      // A null local member is ignored. The remote observer below passes null on, so its container
      // falls into the waiting state instead.
      localBlock?.let { block -> it?.let { member -> setLocalBlock(block, member) } }
    }

    viewModel.remoteMemberLD.observe(this) {
      // After every remote update, the earpiece-to-speaker check runs again.
      remoteBlock?.let { block -> setRemoteBlock(block, it); checkAudioOutput() }
    }

    viewModel.roomLD.observe(this) { isConnected = it?.state == Room.State.CONNECTED }

    viewModel.disconnectException.observe(
      this, EventObserver(
        CallErrorDisconnectHandler(this)
      )
    )
  }

  /**
   * This binds the local member into any of the four containers. It also records that container as
   * localBlock and saves whether it is the primary one in the view model, so the arrangement can
   * be restored after recreation.
   */
  private fun setLocalBlock(view: View, localMember: Member) {

    view.findViewById<VideoTextureView>(R.id.videoView).apply {
      setVideoScaleType(VideoScaleType.ASPECT_FILL)
    }
    // The container may have shown the remote feed before a swap. Clearing its renderer listener
    // stops the remote aspect-ratio handler from firing on the local preview.
    view.findViewById<VideoTextureView>(R.id.videoView).setListener(null)

    // This is true only when the local call state is CONNECTED. In every other state the
    // reconnecting overlay is shown.
    val noNetworkError = localMember.callState == CallState.CONNECTED

    // Toggle visibility of block according to layout style

    Visibility(
      !noNetworkError, findViewById<FrameLayout>(R.id.reconnectingBlock)
    )

    Visibility(
      false, view.findViewById<AppCompatTextView>(R.id.tvWaiting)
    )

    // In PIP style a connected call shows the small card. It is hidden again further down if local
    // video is off.
    if (noNetworkError && currentLayoutStyle == LayoutStyle.PIP)
      Visibility(true, findViewById<MaterialCardView>(R.id.secondaryBlockCard))

    findViewById<FrameLayout>(R.id.reconnectingBlock).findViewById<AppCompatTextView>(R.id.tvMessage)
      .text = when (localMember.callState) {
      CallState.CONNECTING -> getString(UiR.string.connectingPlaceholder)
      CallState.RECONNECTING -> getString(UiR.string.reconnectingPlaceholder)
      else -> getString(UiR.string.connectingPlaceholder)
    }

    view.apply {
      findViewById<AppCompatTextView>(R.id.tvUserName).text = localMember.userName

      // ivMute is fetched through this@VideoCallActivity because it belongs to the activity, not
      // the container. Inside these apply and run blocks, an unqualified findViewById resolves
      // against the container view.
      localMember.audioTrack?.let {
        this@VideoCallActivity.findViewById<AppCompatImageView>(R.id.ivMute).setImageResource(if (it.isEnabled) R.drawable.ic_call_mic_on else R.drawable.ic_call_mic_off)
      }

      localMember.videoTrack?.run {
        // The track must render into this container's view. With no sink, the view is added. If
        // the first sink is another view, left over from a swap, every sink is removed and this
        // view is added. If the first sink is already this view, nothing changes.
        var localVideoView = sinks.getOrNull(0)
        if (localVideoView == null) {
          addSink(findViewById<VideoTextureView>(R.id.videoView))
        } else {
          if (localVideoView != findViewById<VideoTextureView>(R.id.videoView)) {
            sinks.forEach { sink -> removeSink(sink) }
            addSink(findViewById<VideoTextureView>(R.id.videoView))
          }
        }

        this@VideoCallActivity.findViewById<AppCompatImageView>(R.id.ivVideo).setImageResource(if (isEnabled) R.drawable.ic_video_on else R.drawable.ic_video_off)

        // Only the front camera is mirrored, so the self-preview behaves like a mirror.
        val isFrontCamera = viewModel.currentCameraSource == CameraCapturerCompat.Source.FRONT_CAMERA
        findViewById<VideoTextureView>(R.id.videoView).setMirror(isFrontCamera)

        if (!isEnabled && currentLayoutStyle == LayoutStyle.PIP)
          Visibility(false, this@VideoCallActivity.findViewById<MaterialCardView>(R.id.secondaryBlockCard))

        // With local video disabled, both the whole container and its video view are hidden.
        Visibility(isEnabled, view, findViewById<VideoTextureView>(R.id.videoView))
      }
    }

    view.tag = localMember
    localBlock = view
    // This flag is read back in setupView after recreation and in onPictureInPictureModeChanged.
    viewModel.isLocalBlockPrimary = localBlock == findViewById<View>(R.id.primaryBlock)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode)
      // While in picture-in-picture the self-preview card stays hidden, overriding the visibility
      // set above.
      Visibility(!isInPictureInPictureMode, findViewById<MaterialCardView>(R.id.secondaryBlockCard))
  }

  /**
   * remoteMember is null while no remote participant is present, and such a member counts as not
   * connected.
   */
  private fun setRemoteBlock(
    view: View,
    remoteMember: Member?
  ) {

    // This is true only for a CONNECTED member. Otherwise mic and name are hidden, the waiting
    // text shows and the video view is hidden. Example: a null member gives null == CONNECTED,
    // which is false.
    val noNetworkError = remoteMember?.callState == CallState.CONNECTED
    Visibility(noNetworkError, view.findViewById(R.id.ivMic), view.findViewById(R.id.tvUserName))

    Visibility(!noNetworkError, view.findViewById(R.id.tvWaiting))

    Visibility(
      noNetworkError, view.findViewById<VideoTextureView>(R.id.videoView)
    )
    // The name shown comes from the trainer stored in TrainerRepository, not from the member, and
    // falls back to "No Name".
    view.findViewById<AppCompatTextView>(R.id.tvUserName).text =
      TrainerRepository.getTrainer()?.trainer?.profile?.name ?: "No Name"
    // This outer videoView is the container's view and is the one given the renderer listener. The
    // videoView declared inside the track branch is the track's first sink instead.
    val videoView = view.findViewById<VideoTextureView>(R.id.videoView)

    //Setup audio
    if (noNetworkError) {
      remoteMember?.audioTrack?.let {
        view.findViewById<AppCompatImageView>(R.id.ivMic).setImageResource(if (it.isEnabled) R.drawable.ic_mic_on else R.drawable.ic_mic_off)
      }

      //Setup video
      if (remoteMember?.videoTrack != null) {
        val videoView = remoteMember?.videoTrack?.sinks?.getOrNull(0)
        // This uses the same single-sink rule as setLocalBlock. Sinks on another view are all
        // removed before this container's view is added, and nothing changes when the view is
        // already the first sink.
        if (videoView != null && videoView != view.findViewById<VideoTextureView>(R.id.videoView)) {
          remoteMember?.videoTrack?.sinks?.forEach { remoteMember?.videoTrack?.removeSink(it) }
          remoteMember?.videoTrack?.addSink(view.findViewById<VideoTextureView>(R.id.videoView))
        } else if (videoView == null) {
          remoteMember?.videoTrack?.addSink(view.findViewById<VideoTextureView>(R.id.videoView))
        }
        // The video view is visible only while the remote track is present and enabled, and the
        // remote feed is never mirrored.
        Visibility(remoteMember?.videoTrack != null && remoteMember.videoTrack!!.isEnabled,
          view.findViewById<VideoTextureView>(R.id.videoView))
        view.findViewById<VideoTextureView>(R.id.videoView).setMirror(false)
      } else {
        Visibility(false, view.findViewById<VideoTextureView>(R.id.videoView))
      }
    }

    view.tag = remoteMember
    remoteBlock = view
    // Each bind replaces the previous listener. The handler captures noNetworkError and
    // remoteMember from this call, so resolution changes are judged against the state at bind
    // time.
    videoView.setListener(object : RendererCommon.RendererEvents {
      override fun onFirstFrameRendered() {}

      override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        updateAspectRatio(
          noNetworkError,
          remoteMember?.videoTrack != null && remoteMember.videoTrack!!.isEnabled,
          videoWidth,
          videoHeight,
          view.findViewById(R.id.videoView)
        )
      }
    })
  }

  /**
   * The switch to speakerphone happens only while connected and while the earpiece is the selected
   * output. It goes through the same path as a user choice, so a Bluetooth or wired selection is
   * left alone.
   */
  private fun checkAudioOutput() {
    //If user had connected some bluetooth device then don't enable speaker
    if (isConnected) {
      if (audioSwitch?.selectedAudioDevice is AudioDevice.Earpiece) {
        audioSwitch?.availableAudioDevices?.find { it is AudioDevice.Speakerphone }?.let {
          onAudioDeviceChanged().invoke(it)
        }
      }

    }
  }

  /**
   * This swaps the members between containers: the local member is drawn into the view that held
   * the remote, and the remote member, possibly null, into the view that held the local. It
   * expects localBlock's tag to already hold a Member, which setLocalBlock sets.
   */
  private fun toggleBlocks() {
    val oldLocalBlock = localBlock
    val oldRemoteBlock = remoteBlock

    val local = oldLocalBlock?.tag as Member
    val remote = oldRemoteBlock?.tag as? Member

    // With no remote container, the local member stays where it is, but the remote bind below
    // still runs on the local container.
    if (oldRemoteBlock != null) {
      setLocalBlock(oldRemoteBlock, local)
    }

    setRemoteBlock(
      oldLocalBlock, remote
    )
  }

  /**
   * PIP to SPLIT first swaps if local is primary, so the remote fills the primary container, then
   * moves local into the orientation's split container. SPLIT to PIP moves local back into
   * secondaryBlock. Both setLocalBlock calls still see the old style, because the new one is
   * assigned only after the branch returns.
   */
  private fun rearrangeBlocks() {
    currentLayoutStyle = if (currentLayoutStyle == LayoutStyle.PIP) {

      if (localBlock == findViewById<View>(R.id.primaryBlock))
        toggleBlocks()

      findViewById<AppCompatImageView>(R.id.ivRearrange).setImageResource(R.drawable.ic_call_rearrange_pip)
      val block = secondarySplitBlock()
      setLocalBlock(
        block, localBlock?.tag as Member
      )
      remoteBlock?.findViewById<VideoTextureView>(R.id.videoView)
        ?.setVideoScaleType(VideoScaleType.ASPECT_FILL)
      LayoutStyle.SPLIT
    } else {
      findViewById<AppCompatImageView>(R.id.ivRearrange).setImageResource(R.drawable.ic_call_rearrange)
      setLocalBlock(
        findViewById(R.id.secondaryBlock), localBlock?.tag as Member
      )

      if (localBlock != findViewById<View>(R.id.primaryBlock))
        // When local is not primary, the remote view gets back the scale type last chosen by
        // updateAspectRatio.
        remoteBlock?.findViewById<VideoTextureView>(R.id.videoView)
          ?.setVideoScaleType(remoteViewScaleType)
      LayoutStyle.PIP
    }

    // This refresh runs after the assignment, so it lays out the new style.
    refreshUI()
  }

  /**
   * First every secondary container is hidden. Then only those belonging to the current style and
   * orientation are shown and animated to size, and each is shown only while local video is
   * enabled.
   */
  private fun refreshUI() {

    Visibility(
      false,
      findViewById(R.id.secondaryBlockCard),
      findViewById(R.id.secondaryBlock),
      findViewById(R.id.secondarySplitBlock),
      findViewById(R.id.secondarySplitLandscapeBlock)
    )

    val orientation = resources.configuration.orientation
    if (currentLayoutStyle == LayoutStyle.PIP) {

      Visibility(
        viewModel.isLocalVideoEnabled(),
        findViewById(R.id.secondaryBlockCard),
        findViewById(R.id.secondaryBlock)
      )

      findViewById<View>(R.id.primaryBlock).animateToHeight(screenHeight)
      findViewById<View>(R.id.primaryBlock).animateToWidth(screenWidth)


      // In landscape the card's two dimensions swap. Example: if the height dimen is 160 px and
      // the width dimen is 90 px, portrait gives a 90×160 card and landscape gives 160×90.
      val secondaryHeight = resources.getDimensionPixelOffset(R.dimen.video_call_secondary_block_height)
      val secondaryWidth = resources.getDimensionPixelOffset(R.dimen.video_call_secondary_block_width)
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        findViewById<View>(R.id.secondaryBlockCard).animateToHeight(secondaryHeight)
        findViewById<View>(R.id.secondaryBlockCard).animateToWidth(secondaryWidth)
      } else {
        findViewById<View>(R.id.secondaryBlockCard).animateToHeight(secondaryWidth)
        findViewById<View>(R.id.secondaryBlockCard).animateToWidth(secondaryHeight)
      }
    } else {
      // In portrait the screen is split top and bottom. Example: with screenHeight 2000 and local
      // video on, primary and split block are 1000 each. With local video off, primary takes all
      // 2000.
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        Visibility(
          viewModel.isLocalVideoEnabled(),
          findViewById(R.id.secondarySplitBlock)
        )
        if (viewModel.isLocalVideoEnabled())
          findViewById<View>(R.id.primaryBlock).animateToHeight(screenHeight / 2)
        else findViewById<View>(R.id.primaryBlock).animateToHeight(screenHeight)

        findViewById<View>(R.id.primaryBlock).animateToWidth(screenWidth)

        findViewById<View>(R.id.secondarySplitBlock).animateToHeight(screenHeight / 2)
        findViewById<View>(R.id.secondarySplitBlock).animateToWidth(screenWidth)
      } else {
        // In landscape the split is side by side, halving width instead of height.
        Visibility(
          viewModel.isLocalVideoEnabled(),
          findViewById(R.id.secondarySplitLandscapeBlock)
        )

        if (viewModel.isLocalVideoEnabled())
          findViewById<View>(R.id.primaryBlock).animateToWidth(screenWidth / 2)
        else findViewById<View>(R.id.primaryBlock).animateToWidth(screenWidth)

        findViewById<View>(R.id.primaryBlock).animateToHeight(screenHeight)

        findViewById<View>(R.id.secondarySplitLandscapeBlock).animateToHeight(screenHeight)
        findViewById<View>(R.id.secondarySplitLandscapeBlock).animateToWidth(screenWidth / 2)
      }

    }

  }

  /**
   * Both camera and microphone must be granted, and either one missing triggers the request flow.
   */
  private fun hasPermissions(): Boolean {
    val cameraGranted = (androidx.core.content.ContextCompat.checkSelfPermission(
      this, Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED)
    val microphoneGranted = (androidx.core.content.ContextCompat.checkSelfPermission(
      this, Manifest.permission.RECORD_AUDIO
    ) == PackageManager.PERMISSION_GRANTED)
    return cameraGranted && microphoneGranted
  }

  private fun requestPermissionForCameraAndMicrophone() {
    // A permission counts as permanently denied when it has been asked before (recorded in the
    // view model) and the system no longer offers a rationale. Only when both qualify does the
    // settings dialog replace another request.
    val cameraPermanentlyDenied = viewModel.isCameraPermissionAsked() && !ActivityCompat.shouldShowRequestPermissionRationale(
      this, Manifest.permission.CAMERA
    )
    val audioPermanentlyDenied = viewModel.isMicPermissionAsked() && !ActivityCompat.shouldShowRequestPermissionRationale(
      this, Manifest.permission.RECORD_AUDIO
    )
    if (cameraPermanentlyDenied && audioPermanentlyDenied) {
      // The message is extended with the name of each permission that is still not granted.
      var message = getString(R.string.live_session_permission_required)
      if (androidx.core.content.ContextCompat.checkSelfPermission(
          this, Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        val titleSpannable = SpannableString(getString(R.string.live_session_permission_camera))
        titleSpannable.setSpan(
          StyleSpan(Typeface.BOLD), 0, titleSpannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        message += titleSpannable
      }
      if (androidx.core.content.ContextCompat.checkSelfPermission(
          this, Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED
      ) {
        val titleSpannable = SpannableString(getString(R.string.live_session_permission_microphone))
        titleSpannable.setSpan(
          StyleSpan(Typeface.BOLD), 0, titleSpannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        message += titleSpannable
      }

      DialogPopup.setTitle(getString(UiR.string.alert)).setMessage(message)
        .isCancellable(false)
        .setPositiveButtonText(getString(UiR.string.open_settings)) { openAppSetting() }
        .setNegativeButtonText(getString(UiR.string.cancel)) { finish() }
        .show(supportFragmentManager)

    } else {
      ActivityCompat.requestPermissions(
        this, arrayOf(
          Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
        ), RC_CAMERA_MIC
      )
      // The asked flags are recorded after every request, so the next refusal can be recognised as
      // permanent.
      viewModel.setCameraPermissionAsked(true)
      viewModel.setMicPermissionAsked(true)
    }
  }

  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The grant state is re-checked instead of reading grantResults. On refusal, verification runs
    // again, which re-requests until both permissions count as permanently denied and the settings
    // dialog appears.
    if (hasPermissions()) {
      initConnection()
    } else {
      val message = getString(R.string.live_session_permission_required)
      this.showShortToast(message)
      verifyRequiredPermissions()
    }
  }

  private fun initConnection() {
    // The booking id is stored on the view model before begin, because hangUp later reads it to
    // stamp the session end time.
    val bookingId = intent?.getStringExtra(KEY_MEETING_ID).orEmpty()
    if (bookingId.isNotEmpty()) {
      viewModel.bookingId = bookingId
      viewModel.begin(bookingId)
    } else {
      this.showShortToast("Date/Slot is not defined")
    }
  }

  private fun enableControls(enable: Boolean) {
    Visibility(
      enable,
      findViewById(R.id.ivMute),
      findViewById(R.id.ivVideo),
      findViewById(R.id.ivHangUp),
      findViewById(R.id.ivRearrange),
      findViewById(R.id.ivAudioSource),
      findViewById(R.id.ivWindowSwitch)
    )
    // ivAudioSource is among the controls shown above, so it is re-evaluated and hidden again
    // unless a headset is available.
    audioSwitch?.availableAudioDevices?.let { identifyExternalDevice(it) }
  }

  private fun hideControls(doHide: Boolean) {
    // Bottom controls slide down by dimen_200 and top controls slide up by the same amount, while
    // 0 returns both rows to place. The final tag write is what the primary-block tap reads to
    // toggle.
    val value = if (doHide) resources.getDimensionPixelOffset(UiR.dimen.dimen_200)
      .toFloat() else 0f

    findViewById<AppCompatImageView>(R.id.ivMute).animate().translationY(value).start()

    findViewById<AppCompatImageView>(R.id.ivVideo).animate().translationY(value).start()

    findViewById<AppCompatImageView>(R.id.ivHangUp).animate().translationY(value).start()

    findViewById<AppCompatImageView>(R.id.ivRearrange).animate().translationY(-value).start()

    findViewById<AppCompatImageView>(R.id.ivAudioSource).animate().translationY(-value).start()

    findViewById<AppCompatImageView>(R.id.ivWindowSwitch).animate().translationY(-value).start()

    findViewById<AppCompatImageView>(R.id.ivHangUp).tag = doHide
  }

  /**
   * This hides or shows the self-preview card along with its container and video view. The
   * picture-in-picture handlers drive it.
   */
  private fun hideSelf(doHide: Boolean) {
    Visibility(
      !doHide,
      findViewById(R.id.secondaryBlockCard),
      findViewById(R.id.secondaryBlock),
      findViewById<View>(R.id.secondaryBlock).findViewById(R.id.videoView)
    )
  }

  /**
   * The room disconnects first. The end timestamp is written only when addEndTime is true and a
   * booking id has been set, after which the activity finishes.
   */
  internal fun hangUp(addEndTime: Boolean = true) {
    viewModel.disconnect()
    viewModel.bookingId?.let {
      //Update time stamp in booking data
      if (addEndTime)
        BookingRepository.addSessionEndTimestamp(it)
    }
    finish()
  }

  /**
   * The split container for local video depends on the current orientation.
   */
  private fun secondarySplitBlock() = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
    findViewById<View>(R.id.secondarySplitBlock)
  } else {
    findViewById<View>(R.id.secondarySplitLandscapeBlock)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // In picture-in-picture from API 26, controls and the self-preview are hidden, and split
    // layout is collapsed back to PIP. No resizing is done in this mode.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInPictureInPictureMode) {
      enableControls(!isInPictureInPictureMode)
      if (currentLayoutStyle == LayoutStyle.SPLIT)
        rearrangeBlocks()
      hideSelf(isInPictureInPictureMode)
      return
    }

    // In split layout, local video is rebound into the container that matches the new orientation
    // before refreshUI sizes it.
    if (currentLayoutStyle == LayoutStyle.SPLIT) {
      setLocalBlock(
        secondarySplitBlock(), localBlock?.tag as Member
      )
    }

    refreshUI()
  }

  @RequiresApi(Build.VERSION_CODES.N)
  override fun onPictureInPictureModeChanged(
    isInPictureInPictureMode: Boolean,
    newConfig: Configuration
  ) {
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    // Leaving picture-in-picture restores controls and the self-preview. Entering it with local in
    // the primary container swaps first, so the small window shows the remote side.
    if (!isInPictureInPictureMode) {
      enableControls(!isInPictureInPictureMode)
      hideSelf(isInPictureInPictureMode)

    } else {
      if (viewModel.isLocalBlockPrimary)
        toggleBlocks()
    }
  }

  override fun onUserLeaveHint() {
    super.onUserLeaveHint()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The requested window is portrait, 9 wide for every 16 tall. Leaving the app, for example
      // with the home button, enters this mode on API 26 and later.
      val aspectRatio = Rational(9, 16)
      val pipParams = PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build()
      enterPictureInPictureMode(pipParams)
    }

  }

  private fun setupAudioSwitch() {
    audioManager = getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    // Create and start new AudioSwitch
    audioSwitch = AudioSwitch(
      applicationContext, preferredDeviceList = listOf(
        AudioDevice.BluetoothHeadset::class.java,
        AudioDevice.WiredHeadset::class.java,
        AudioDevice.Speakerphone::class.java
      )
    )
    audioSwitch?.start(onAudioSwitchCallback())
  }

  /**
   * This callback runs on each device list or selection change. The selection popup gets the list
   * without the earpiece. An earpiece selection is switched to speakerphone when one exists, and
   * AudioManager's speakerphone flag follows the selected device.
   */
  private fun onAudioSwitchCallback(): (
    audioDevices: List<AudioDevice>, selectedAudioDevice: AudioDevice?
  ) -> Unit = { audioDevices, selectedAudioDevice ->
    identifyExternalDevice(audioDevices)
    showSelectedAudioDevice(selectedAudioDevice)

    audioAdapter?.updateAudioSource(audioDevices.filter { it !is AudioDevice.Earpiece }
      .toMutableList(), selectedAudioDevice)

    if (selectedAudioDevice is AudioDevice.Earpiece) {
      audioDevices.find { it is AudioDevice.Speakerphone }?.run {
        audioSwitch?.selectDevice(this)
        //Activate SDK automatically enables audio
        audioSwitch?.activate()
      }
    }
    audioManager?.isSpeakerphoneOn = selectedAudioDevice is AudioDevice.Speakerphone

  }

  private fun identifyExternalDevice(audioDevices: List<AudioDevice>) {

    // The audio-source button is shown only while a Bluetooth or wired headset is available.
    val isExternalDeviceUsed = audioDevices.any { it is AudioDevice.BluetoothHeadset || it is AudioDevice.WiredHeadset }

    Visibility(isExternalDeviceUsed, findViewById(R.id.ivAudioSource))
  }

  private fun showAudioSelectionDialog() {
    // A new view and divider are built on every open, so dividers do not pile up. The popup is 90%
    // of screen width, for example 972 px on a 1080 px screen, and hangs below ivRearrange.
    val view = layoutInflater.inflate(
      R.layout.layout_popup_recycler_view, findViewById(R.id.layout_parent), false
    )
    view.findViewById<RecyclerView>(R.id.rv_devices).adapter = audioAdapter
    view.findViewById<RecyclerView>(R.id.rv_devices).addItemDecoration(
      DividerItemDecoration(
        view.findViewById<RecyclerView>(R.id.rv_devices).context, DividerItemDecoration.VERTICAL
      )
    )
    popupWindow = PopupWindow(
      view, (screenWidth * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT, true
    )
    popupWindow?.elevation = 12f
    popupWindow?.showAsDropDown(findViewById(R.id.ivRearrange))
  }

  /**
   * A fresh lambda is returned on each call. The adapter and checkAudioOutput both use it, and it
   * closes the popup if one is open.
   */
  private fun onAudioDeviceChanged(): (audioDevice: AudioDevice) -> Unit = {
    audioSwitch?.selectDevice(it)
    //Activate SDK automatically enables audio
    audioSwitch?.activate()
    popupWindow?.dismiss()
  }

  private fun showSelectedAudioDevice(it: AudioDevice?) {
    // Earpiece, null or any unknown device falls back to the speaker icon.
    when (it) {
      is AudioDevice.BluetoothHeadset -> {
        findViewById<AppCompatImageView>(R.id.ivAudioSource).setImageResource(R.drawable.ic_call_bluetooth)
      }
      is AudioDevice.WiredHeadset -> {
        findViewById<AppCompatImageView>(R.id.ivAudioSource).setImageResource(R.drawable.ic_call_headphones)
      }
      is AudioDevice.Speakerphone -> {
        findViewById<AppCompatImageView>(R.id.ivAudioSource).setImageResource(R.drawable.ic_call_speaker)
      }
      else -> {
        findViewById<AppCompatImageView>(R.id.ivAudioSource).setImageResource(R.drawable.ic_call_speaker)
      }
    }
  }

  /**
   * The dialog cannot be dismissed, and the given action runs only when OK is tapped, wrapped in
   * MessageDialogOkAction.
   */
  internal fun showMessageDialog(
    message: String, function: () -> Unit
  ) {
    DialogPopup.setTitle(getString(UiR.string.alert)).setMessage(message).isCancellable(false)
      .setPositiveButtonText(getString(UiR.string.okay), MessageDialogOkAction(function))
      .show(supportFragmentManager)
  }

  private fun updateAspectRatio(
    isCallConnected: Boolean,
    isVideoEnabled: Boolean,
    videoWidth: Int,
    videoHeight: Int,
    videoView: VideoTextureView,
  ) {
    // Renderer callbacks are posted to the UI thread. Only a connected remote feed with enabled
    // video is adjusted, and both SPLIT style and a local primary container force ASPECT_FILL.
    runOnUiThread {

      if (!isCallConnected) return@runOnUiThread
      if (!isVideoEnabled) return@runOnUiThread

      if (currentLayoutStyle == LayoutStyle.SPLIT) {
        videoView.setVideoScaleType(VideoScaleType.ASPECT_FILL)
        return@runOnUiThread
      }
      if (localBlock == findViewById<View>(R.id.primaryBlock)) {
        videoView.setVideoScaleType(VideoScaleType.ASPECT_FILL)
        return@runOnUiThread
      }

      // A zero dimension would make a ratio undefined, so such frames are skipped. viewAspectRatio
      // is only logged.
      if (videoWidth == 0 || videoHeight == 0) return@runOnUiThread

      val feedAspectRatio = videoWidth.toDouble() / videoHeight
      val viewAspectRatio = videoView.measuredWidth.toDouble() / videoView.measuredHeight

      Log.e(
        "VIDEO CALL",
        "updateAspectRatio: feedAspect -> $feedAspectRatio: viewAspect -> $viewAspectRatio"
      )

      // Example: 1280×720 gives 1.78, which sets remoteViewScaleType to ASPECT_FIT. 720×1280 gives
      // 0.5625, which applies ASPECT_FILL. In both cases the field's current value is applied
      // last, so it decides the final type.
      if (feedAspectRatio < 1) {
        videoView.setVideoScaleType(VideoScaleType.ASPECT_FILL)
      } else {
        remoteViewScaleType = VideoScaleType.ASPECT_FIT
      }

      videoView.setVideoScaleType(remoteViewScaleType)
    }
  }

  override fun navigationBarColor(): Int = R.color.black

  /**
   * An empty override means back does nothing. The call ends through hang-up, a phone call or the
   * activity stopping.
   */
  override fun onBackPressed() {}
}
