/*
 * A chat screen's view model that tracks the selected conversation, which is either a group chat
 * id or the trainer id standing for the direct-message channel. It turns the repository's cached
 * chat map into LiveData for the message list, the group list cells, the header and the group
 * details. initChat and setActiveGroup persist a choice and route it through loadGroup. Repository
 * LiveData wrapped by observeChatMessages and observerPendingWrites drive postMetaUpdate and the
 * upload check. postMetaUpdate calls postMessageUpdate, which rebuilds the message list and
 * overlays the progress kept in the upload and download maps; the progress setters write those
 * maps and then rebuild the list on the main thread.
 */
package com.seltafen.fitness.modules.chat.legacy.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.seltafen.fitness.modules.chat.ChatGroupBrief
import com.seltafen.fitness.modules.chat.ChatGroupDetails
import com.seltafen.fitness.modules.chat.ChatGroupHeader
import com.seltafen.fitness.modules.chat.ChatGroupsHeaderTitle
import com.seltafen.fitness.modules.chat.legacy.local.AttachmentPreview
import com.seltafen.fitness.modules.chat.legacy.local.DownloadingStatus
import com.seltafen.fitness.modules.chat.legacy.local.ImagePreview
import com.seltafen.fitness.modules.chat.legacy.local.VideoPreview
import com.seltafen.fitness.modules.chat.legacy.utils.AudioChatAttachment
import com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.support.common.ChatFileUploadData
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.extension.getTimeInFormat
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.components.ChatWrap
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.components.ReportWrap
import com.seltafen.repository.core.AccountRepository
import com.seltafen.repository.core.ChatRepository
import com.seltafen.repository.core.GroupChatsRepository
import com.seltafen.repository.core.ReportRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.MessageType
import com.seltafen.repository.data.Report
import com.seltafen.repository.db.entities.ChatMedia
import com.seltafen.repository.db.entities.UserChatMessage
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatPagedFragmentViewModel constructor(
    val app: Application,
    private val appPreference: AppPreference,
    private val sharedPreferences: SharedPreferences,
) : BaseScopeViewModel(app) {

    /**
     * Set with postValue, so sendPreviewMessage may be called from any thread; the Event wrapper
     * lets an observer consume each send once.
     */
    private val sendMessageLiveData: MutableLiveData<Event<Boolean>> by lazy {
        MutableLiveData()
    }

    /**
     * Receives messages whose media is not yet marked completed, emitted by
     * checkMessageTypeAndUpload so an observer can start the upload.
     */
    private val senderMessageSentLiveData: MutableLiveData<Event<UserChatMessage>> by lazy {
        MutableLiveData()
    }

    /**
     * Set with setValue in closeAudioChat, so that call must happen on the main thread.
     */
    private val closeAudioChatMutableLiveData: MutableLiveData<Event<Boolean>> by lazy {
        MutableLiveData()
    }

    /**
     * Set with setValue in sendAudioAttachment, so that call must happen on the main thread.
     */
    private val audioAttachmentMutableLiveData: MutableLiveData<Event<AudioChatAttachment>> by lazy {
        MutableLiveData()
    }

    var scrollBottom = false
    var totalMessages: Long = -1
    var trainerReadCount: Long = -1
    var userlastTimeStamp: Long = -1

    /**
     * Read once at construction; the non-null assertion throws if no Firebase user is signed in,
     * so this view model may only be created after sign-in.
     */
    val userId: String = FirebaseAuth.getInstance().currentUser!!.uid
    var imageCaptureFileName: Uri? = null
    var imagePreview: ImagePreview? = null
    var attachmentPreview: AttachmentPreview? = null
    var attachmentVideoPreview: VideoPreview? = null

    /**
     * Rebuilt by postMetaUpdate as the ordered list of group cells and section headers.
     */
    val chatGroupBriefs = MutableLiveData<List<Cell>>()
    val chatGroupDetails = MutableLiveData<ChatGroupDetails>()
    /**
     * Null means the selected id's messages are not loaded yet (loadGroup clears it); an empty
     * list means the selected id was not found in the cached map.
     */
    val chatListLiveData = MutableLiveData<List<UserChatMessage>?>(null)
    val chatGroupHeader = MutableLiveData<ChatGroupHeader?>()
    lateinit var roomName: String
    private val trackPendingWrite: MutableLiveData<UserChatMessage?> = MutableLiveData()
    private val chatMapLiveData:MutableLiveData<Map<GroupChatsWrap, List<ChatWrap>>> = MutableLiveData()

    /**
     * Both maps are keyed by media identifier and outlive each rebuild of the message list;
     * postMessageUpdate lets an upload entry win over a download entry for the same identifier.
     */
    private val chatFileUploadDataMap: HashMap<String, ChatFileUploadData> = HashMap()
    private val chatFileDownloadDataMap: HashMap<String, ChatFileUploadData> = HashMap()
    /**
     * Seeded from preferences; only this class can assign it, and it equals trainerId whenever the
     * direct-message channel is selected.
     */
    var selectedGroup = appPreference.getSelectedGroupChat()
        private set

    /**
     * Not cached: each read and write goes straight to AppPreference.
     */
    var userUnReadCount: Long
        get() = appPreference.getUserUnReadCount()
        set(value) {
            appPreference.setUserUnReadCount(value)
        }

    /**
     * Read once, so every direct-message comparison in this class uses the trainer id present at
     * construction.
     */
    val trainerId = appPreference.getTrainerId()

    fun sendPreviewMessage() = sendMessageLiveData.postValue(Event(true))

    fun closeAudioChat() {
        closeAudioChatMutableLiveData.value = Event(true)
    }

    fun sendAudioAttachment(audioChatAttachment: AudioChatAttachment) {
        audioAttachmentMutableLiveData.value = Event(audioChatAttachment)
    }

    fun getSendMessageLiveData(): LiveData<Event<Boolean>> {
        return sendMessageLiveData
    }

    fun getSenderMessageSentLiveData(): LiveData<Event<UserChatMessage>> {
        return senderMessageSentLiveData
    }

    /**
     * Only image, attachment, video and audio types are checked, compared case-insensitively. A
     * message is emitted when media.completed is false or null. Attachment, video and audio are
     * first marked UPLOADING; images are emitted with their status untouched. Any other type is
     * ignored.
     */
    private fun checkMessageTypeAndUpload(chat: UserChatMessage) {
        dump("ChatPagedFragmentViewModel Checking newly added message $chat")
        when {
            chat.type.equals(MessageType.IMAGE.value, ignoreCase = true) -> {
                if (chat.media?.completed != true) {
                    senderMessageSentLiveData.postValue(Event(chat))
                }
            }
            chat.type.equals(MessageType.ATTACHMENT.value, ignoreCase = true) -> {
                if (chat.media?.completed != true) {
                    chat.downloadingStatus = DownloadingStatus.UPLOADING.value
                    senderMessageSentLiveData.postValue(Event(chat))
                }
            }
            chat.type.equals(MessageType.VIDEO.value, ignoreCase = true) -> {
                if (chat.media?.completed != true) {
                    chat.downloadingStatus = DownloadingStatus.UPLOADING.value
                    senderMessageSentLiveData.postValue(Event(chat))
                }
            }
            chat.type.equals(MessageType.AUDIO.value, ignoreCase = true) -> {
                if (chat.media?.completed != true) {
                    chat.downloadingStatus = DownloadingStatus.UPLOADING.value
                    senderMessageSentLiveData.postValue(Event(chat))
                }
            }
        }
    }

    var isAudioRecordingPermissionAsked: Boolean
        get() = appPreference.isAudioRecordingPermissionAsked()
        set(value) {
            appPreference.setAudioRecordingPermissionAsked(value)
        }

    var isWriteExternalPermissionAsked: Boolean
        get() = appPreference.isWriteExternalStoragePermissionAsked()
        set(value) {
            appPreference.setWriteExternalStoragePermissionAsked(value)
        }

    /**
     * Stores visibility under the "fragment_chat" key; apply writes to disk asynchronously.
     */
    fun isChatVisible(visible: Boolean) {
        sharedPreferences.edit().putBoolean("fragment_chat", visible).apply()
    }

    /**
     * The stored percentage is 100 only for DOWNLOADING_COMPLETED and 0 for every other status.
     * The fields set on chat touch just this instance; the map entry is what survives, because
     * postMessageUpdate rebuilds the list from the cache. With no media identifier nothing is
     * recorded. The switch to Main is needed because postMessageUpdate assigns LiveData with
     * setValue.
     */
    suspend fun setDownloadingStatusFor(chat: UserChatMessage, downloading: DownloadingStatus) {
        chat.downloadingStatus = downloading.value
        chat.media?.identifier?.let {
            chatFileDownloadDataMap[it] = ChatFileUploadData(
                if (downloading == DownloadingStatus.DOWNLOADING_COMPLETED) 100 else 0,
                downloading.value,
                it
            )
        }
        withContext(Dispatchers.Main) { postMessageUpdate() }
    }

    /**
     * Records the percentage with status DOWNLOADING under the media identifier, then rebuilds the
     * list on the main thread, the same way as setDownloadingStatusFor.
     */
    suspend fun updateDownloadProgress(chat: UserChatMessage, progress: Int) {
        chat.downloadingPercent = progress
        chat.media?.identifier?.let { id: String ->
            chatFileDownloadDataMap[id] = ChatFileUploadData(
                progress,
                DownloadingStatus.DOWNLOADING.value,
                id
            )
        }
        withContext(Dispatchers.Main) { postMessageUpdate() }
    }


    fun isDirectMessageSelected() =
        selectedGroup == trainerId

    // The selected id can be a group chat id or the trainer id
    fun initChat() {
        // Check if this is a valid id and not some stale value
        selectedGroup = appPreference.getSelectedGroupChat()
        // An empty or no longer valid stored id is replaced by the default id, and the replacement
        // is persisted before loading.
        if (selectedGroup.isEmpty() || !GroupChatsRepository.isValidGroup(selectedGroup)) {
            val defaultGroupId = getDefaultGroupId()
            appPreference.setSelectedGroupChat(defaultGroupId)
            selectedGroup = defaultGroupId
        }
        loadGroup(selectedGroup)
    }

    /**
     * Removes duplicate ids, keeping the first occurrence, then sorts by lastMessageTimestamp
     * newest first; null timestamps compare lowest and so end up last. Example: A at 10:00, B at
     * 12:00, C with no timestamp gives [B, A, C], and B is chosen.
     */
    private fun getDefaultGroupId(): String {
        val groupChatsList = ChatRepository.getCacheChatsMap().keys
        val uniqueList = HashSet<String>()
        val groupChatsModels = groupChatsList.filter {
            uniqueList.add(it.id)
        }.sortedByDescending {
            it.groupChats.lastMessageTimestamp
        }

        val defaultGroup = if (groupChatsModels.isNotEmpty()) {
            groupChatsModels[0]
        } else {
            null
        }

        // Fall back to the trainer DM channel
        return if (defaultGroup?.id != null && GroupChatsRepository.isValidGroup(defaultGroup.id)) {
            defaultGroup.id
        } else {trainerId}
    }

    /**
     * Does nothing when the id is already selected or fails isValidGroup, so it never reloads the
     * current group.
     */
    fun setActiveGroup(id: String) {
        if (selectedGroup != id &&
                GroupChatsRepository.isValidGroup(id)) {
            loadGroup(id)
        }
    }

    /**
     * Persists the id before anything else, so a later initChat restores it.
     */
    private fun loadGroup(id: String) {
        appPreference.setSelectedGroupChat(id)

        // Clear the list while the messages of this id are not loaded yet
        if (!ChatRepository.hasChats(id)) {
            chatListLiveData.value = null
        }

        // An empty id is treated as the direct-message channel. That path rebuilds the UI at once.
        // The group path only refreshes the read count and starts the repository listener, leaving
        // list rebuilds to postMessageUpdate and postMetaUpdate.
        if (id.isEmpty() || id == trainerId) {
            selectedGroup = trainerId
            postMetaUpdate()
            updateLastSeen()
        } else {
            selectedGroup = id
            GroupChatsRepository.updateReadCount(selectedGroup)
            ChatRepository.loadAndListenGroupMessages(selectedGroup)
        }
    }

    /**
     * Muting applies only to groups; it does nothing while the direct-message channel is selected.
     */
    fun toggleMute() {
        if (selectedGroup != trainerId) {
            GroupChatsRepository.toggleMute(selectedGroup)
        }
    }

    /**
     * Callers get null for the direct-message channel and the group id otherwise.
     */
    fun getSelectedGroupId(): String? {
        return if (selectedGroup == trainerId) null else selectedGroup
    }

    fun canReport(chat: UserChatMessage): Boolean {
        return selectedGroup != trainerId
    }

    /**
     * Returns without reporting in the direct-message channel or when there is no current user.
     * The payload is the repository's chat object with messageId and groupId set through apply, or
     * null if the wrap is not found. The reporter map holds one entry whose time equals the report
     * timestamp.
     */
    fun report(chat: UserChatMessage) {
        if (selectedGroup == trainerId) return

        val chatWrap = ChatRepository.getChatWrapById(chat.id)
        val user = UserRepository.getCurrentUser()?.user?.uid ?: return
        val timestamp = Timestamp(Date())
        ReportRepository.report(
            ReportWrap.makeWrap(
                selectedGroup, chat.id,
                Report(
                    cid = trainerId,
                    payload =
                        chatWrap?.chat?.apply {
                            messageId = chat.id
                            groupId = selectedGroup
                        },
                    reporters = hashMapOf(user to timestamp),
                    timestamp = timestamp, type = "group_chat"

                )
            )
        )
    }

    /**
     * Asks the repository for the next page of the selected group or channel.
     */
    fun loadMoreChats() {
        ChatRepository.loadMore(selectedGroup)
    }

    /**
     * Only the direct-message path refreshes the read count after the write completes; the group
     * path passes an empty callback.
     */
    fun add(any: Any) {
        if (selectedGroup == trainerId) {
            ChatRepository.addDirectMessage(any) {
                updateLastSeen()
            }
        } else {
            ChatRepository.addGroupMessage(selectedGroup, any) { }
        }
    }

    /**
     * For the direct-message channel, the user's total_messages becomes the read count under
     * "<userId>.read_count", written only when it is above 0. For example, 12 total messages
     * writes {"<userId>.read_count": 12}. GlobalScope is not tied to this view model, so the write
     * can finish after the view model is cleared.
     */
    fun updateLastSeen() {
        // Update direct messages
        if (trainerId == selectedGroup) {
            UserRepository.getCurrentUser()?.user?.total_messages?.toLong()
                ?.takeIf { it > 0 }?.let { count ->
                    GlobalScope.launch {
                        ChatRepository.updateLastSeen(mapOf("$userId.read_count" to count))
                    }
                }
        } else {
            GroupChatsRepository.updateReadCount(selectedGroup)
        }
    }

    // When the list of chat group changes
    // Absolute change due to chat group addition or deletion or change in membership
    fun observeChatMessages(): LiveData<Map<GroupChatsWrap, List<ChatWrap>>> {
        // Each emission of the repository map runs postMetaUpdate as a side effect; the map value
        // itself is not read. switchMap only reacts while the returned LiveData has an active
        // observer, so the UI rebuilds only while something observes it.
        return Transformations.switchMap(ChatRepository.chatsMapLiveData) {
            postMetaUpdate()
            return@switchMap chatMapLiveData
        }
    }

    fun observerPendingWrites(): LiveData<UserChatMessage?> {
        // Each pending-write emission is converted with toUserChat and passed to the upload check,
        // and the check runs only while the result is observed.
        return Transformations.switchMap(ChatRepository.pendingWritesLiveData) {
            checkMessageTypeAndUpload(toUserChat(it))
            return@switchMap trackPendingWrite
        }
    }

    /**
     * Replaces any earlier entry for the same identifier. The list rebuild uses setValue, so this
     * must be called on the main thread.
     */
    fun updateChatUploadData(fileUploadData: ChatFileUploadData) {
        chatFileUploadDataMap[fileUploadData.identifier] = fileUploadData
        //Once data is changed at upload/download progress percentage level then post update
        postMessageUpdate()
    }

    // The chat provider has changed for the user or the selected id
    private fun postMessageUpdate() {
        // Every call rebuilds the list from the repository cache rather than editing the current
        // value, so per-message state must come from the two progress maps.
        val chatsMap = ChatRepository.getCacheChatsMap()

        // If we have no active chat list then revert to the default id
        if (selectedGroup.isEmpty() || !GroupChatsRepository.isValidGroup(selectedGroup)) {
            setActiveGroup(getDefaultGroupId())
            return
        }

        val group = chatsMap.keys.find { it.id == selectedGroup }
        if (group != null) {
            val messages = chatsMap[group]

            // Messages flagged deleted == true are dropped; a null flag counts as not deleted.
            var chatList: List<UserChatMessage>? = messages?.mapNotNull {
                if (it.chat.deleted != true) toUserChat(
                    it
                ) else null
            }

            // Upload progress takes precedence. Download progress from chatFileDownloadDataMap is
            // applied to media that has no entry in chatFileUploadDataMap. Entries match on the media
            // identifier, and a completed status also marks the media as completed.
            if (chatFileUploadDataMap.isNotEmpty()) {
                // Each matching message takes status and percent from its upload entry. Example:
                // an entry with UPLOADING_COMPLETED and 100 gives status UPLOADING_COMPLETED, 100
                // percent and media.completed = true.
                val uploadFileIdList = chatFileUploadDataMap.keys
                chatList?.filter {
                    uploadFileIdList.contains(it.media?.identifier)
                }?.forEach {
                    val uploadData =
                        chatFileUploadDataMap[it.media?.identifier]
                    uploadData?.let { chatFileUploadData ->
                        it.downloadingStatus = chatFileUploadData.status
                        it.downloadingPercent = chatFileUploadData.uploadPercentage
                        if (chatFileUploadData.status == DownloadingStatus.UPLOADING_COMPLETED.value) {
                            it.media?.completed = true
                        }
                    }
                }
            }
            if (chatFileDownloadDataMap.isNotEmpty()) {
                val downloadFileIdList = chatFileDownloadDataMap.keys
                // An identifier present in both maps is skipped here, so its upload state stays in
                // force.
                chatList?.filter {
                    downloadFileIdList.contains(it.media?.identifier) &&
                        !chatFileUploadDataMap.containsKey(it.media?.identifier)
                }?.forEach {
                    val uploadData =
                        chatFileDownloadDataMap[it.media?.identifier]
                    uploadData?.let { chatFileUploadData ->
                        it.downloadingStatus = chatFileUploadData.status
                        it.downloadingPercent = chatFileUploadData.uploadPercentage
                        if (chatFileUploadData.status == DownloadingStatus.DOWNLOADING_COMPLETED.value) {
                            it.media?.completed = true
                        }
                    }
                }
            }

            // Profiles are requested for each distinct author on every rebuild. A successful fetch
            // triggers another rebuild, so names and images cached by the fetch appear in the
            // list.
            chatList?.map { it.authorId }?.toSet()?.let { userIds ->
                AccountRepository.fetchProfiles(userIds) { result ->
                    if (result) {
                        postMessageUpdate()
                    }
                }
            }

            // Uses setValue, which is why callers on background threads switch to Main first.
            chatListLiveData.value = chatList

            // Refresh the read counts of the group while its messages are shown
            if (selectedGroup != trainerId) {
                // Because progress updates also land here, every progress tick refreshes the
                // group's read count as well.
                updateLastSeen()
            }
        } else {
            chatListLiveData.value = ArrayList()
        }
    }

    // The group list changes for the user
    private fun postMetaUpdate() {
        // Reads the cache again instead of taking the emitted map, so it always works on the
        // repository's current state.
        val chatsMap = ChatRepository.getCacheChatsMap()

        // If we have no active chat list then revert to the default id
        if (selectedGroup.isEmpty() || !GroupChatsRepository.isValidGroup(selectedGroup)) {
            setActiveGroup(getDefaultGroupId())
            return
        }

        // The message list is rebuilt before the header and the group list.
        postMessageUpdate()

        // Update the header of the selected group
        val hasMoreThanDM = chatsMap.keys.size > 1
        val groupDetailWrap = chatsMap.keys.find { it.id == selectedGroup }
        if (groupDetailWrap != null) {
            chatGroupHeader.postValue(
                groupDetailWrap.let {
                    ChatGroupHeader(
                        groupId = it.id,
                        groupName = if (it.id == trainerId) {
                            // Direct-message title: the support channel name with the app name
                            // filled in when the channel is flagged as support; otherwise "direct
                            // message" when other groups exist, and the plain chat title when it
                            // is the only channel.
                            if (UserRepository.getCurrentUser()?.getDmIsSupportChannel() == true)
                                app.keyToString(
                                    "supportChannel",
                                    R.string.supportChannel,
                                    app.getString(R.string.app_name)
                                )
                            else {
                                if (hasMoreThanDM) app.applicationContext.keyToString(
                                    "directMessage",
                                    R.string.directMessage
                                )
                                else app.applicationContext.keyToString(
                                    "chatTitle",
                                    R.string.chatTitle
                                )
                            }
                        } else {
                            it.groupChats.name ?: "N/A"
                        },
                        groupImage = if (it.id == trainerId) {
                            // The trainer's direct_message_profile_url wins; a null or empty value
                            // falls back to the channel thumbnail.
                            val url = TrainerRepository.getTrainer()?.trainer?.chatConfig?.direct_message_profile_url ?:  it.groupChats.thumbnail
                            if (!url.isNullOrEmpty()) {
                                url
                            } else {
                                it.groupChats.thumbnail
                            }
                        } else {
                            it.groupChats.thumbnail
                        },
                        groupDesc = it.groupChats.desc,
                        isMainTrainer = it.id == trainerId,
                        isMute = false,
                        unreadCount = 0,
                        showGroupsCTA = hasMoreThanDM,
                        totalUnreadCount = ChatRepository.calculateTotalBadgeCount(),
                        showImage = hasMoreThanDM
                    )
                }
            )
        } else {
            // Clears the header when the selected id has no entry in the cached map.
            chatGroupHeader.value = null
        }

        // Update the page header for the new group list
        val uniqueIds = HashSet<String>()
        // Duplicates are removed and groups sorted newest first, the same way as in
        // getDefaultGroupId.
        chatsMap.keys.filter { item ->
            uniqueIds.add(item.id)
        }.sortedByDescending {
            it.groupChats.lastMessageTimestamp
        }
        .map {
            ChatGroupBrief(
                groupId = it.id,
                groupName = if (it.id == trainerId) {
                    if (UserRepository.getCurrentUser()?.getDmIsSupportChannel() == true)
                        app.keyToString(
                            "supportChannel",
                            R.string.supportChannel,
                            app.getString(R.string.app_name)
                        )
                    else {
                        app.keyToString(
                            "directMessage",
                            R.string.directMessage
                        )
                    }
                } else {
                    it.groupChats.name ?: "N/A"
                },
                groupImage = if (it.id == trainerId) {
                    // Prefer the explicit dm channel picture when it is set
                    val url = TrainerRepository.getTrainer()?.trainer?.chatConfig?.direct_message_profile_url ?:  it.groupChats.thumbnail
                    if (!url.isNullOrEmpty()) {
                        url
                    } else {
                        it.groupChats.thumbnail
                    }
                } else {
                    it.groupChats.thumbnail
                },
                groupDesc = it.groupChats.desc,
                isMainTrainer = it.id == trainerId,
                isMute = (it.groupPartOf.mute == true),
                unreadCount = ChatRepository.calculateUnreadCount(it.id),
                lastMessage = when (it.groupChats.lastMessageType) {
                    "attachment" -> app.getString(R.string.attachment)
                    "audio" -> app.getString(R.string.audio)
                    "image" -> app.getString(R.string.image)
                    "video" -> app.getString(R.string.video)
                    "deleted" -> ""
                    else -> it.groupChats.lastMessageBody?.ifEmpty {
                        app.getString(R.string.noMessages)
                    } ?: app.getString(R.string.noMessages)
                },
                timestamp = if (it.groupChats.lastMessageType != null) {
                    it.groupChats.lastMessageTimestamp?.let { ts ->
                        ChatUtils.getChatBriefDate(ts.toDate())
                    }
                } else {
                    ""
                }
            )
        }.let {
            // Groups come first without a timestamp, then with one, each keeping its recency
            // order, and the direct-message brief is left out. Example: A with a timestamp and B
            // without one give [B, A].
            val cellList = mutableListOf<Cell>()

            // Chats with recent messages simple sort
            cellList.addAll(it.filter { chatGroupBrief -> chatGroupBrief.timestamp.isNullOrEmpty() && chatGroupBrief.groupId.equals(trainerId).not() }.toList())
            cellList.addAll(it.filter { chatGroupBrief -> chatGroupBrief.timestamp.isNullOrEmpty().not() && chatGroupBrief.groupId.equals(trainerId).not() }.toList())

            // Support layout: a groups header at index 0 when more than one brief exists, then the
            // support header and the direct-message brief at the end. Otherwise the direct-message
            // brief goes to index 0 and the groups header to index 1.
            if (UserRepository.getCurrentUser()?.getDmIsSupportChannel() == true) {
                if (it.size > 1) {
                    cellList.add(
                        0, ChatGroupsHeaderTitle(app.keyToString(
                            "groupsSectionHeader",
                            R.string.groupsSectionHeader
                        ))
                    )
                }
                cellList.add(
                    ChatGroupsHeaderTitle(
                        app.keyToString(
                            "supportSectionHeader",
                            R.string.supportSectionHeader
                        )
                    )
                )
                it.find { chatGroupBrief ->
                    chatGroupBrief.groupId == trainerId
                }?.let { brief -> cellList.add(brief) }
            } else {
                it.find { chatGroupBrief ->
                    chatGroupBrief.groupId == trainerId
                }?.let { brief -> cellList.add(0, brief) }
                if (it.size > 1) {
                    cellList.add(
                        1, ChatGroupsHeaderTitle(app.keyToString(
                            "groupsSectionHeader",
                            R.string.groupsSectionHeader
                        ))
                    )
                }
            }

            // Assigned with setValue, so postMetaUpdate must run on the main thread.
            chatGroupBriefs.value = cellList
        }

        // Update the detail for the selected group
        val brief = chatsMap.keys.find { it.id == selectedGroup }
        brief?.let {
            chatGroupDetails.value = ChatGroupDetails(
                groupId = it.id,
                groupName = it.groupChats.name ?: "N/A",
                groupImage = it.groupChats.thumbnail,
                groupDesc = it.groupChats.desc,
                isMainTrainer = it.id == trainerId,
                isMute = (it.groupPartOf.mute == true),
                unreadCount = ChatRepository.calculateUnreadCount(it.id),
                joinedTimestamp = it.groupChats._cat?.toDate()?.getTimeInFormat(" hh:mm aaa , dd MMM yyyy")
                        ?: ""
            )
        }
    }

    /*
        This converts the data from the DB to UserChat Model
    */
    private fun toUserChat(chatWrap: ChatWrap): UserChatMessage {
        // Builds one UI message from a repository wrap, reading the current selection and the
        // cached trainer and profile data.
        val msg = chatWrap.chat

        val isDm = selectedGroup == trainerId
        // Only messages written by the trainer get senderImage: the direct_message_profile_url
        // when it starts with "http", otherwise the trainer's profile image.
        val trainerUrl = if (msg.authorId == trainerId)
                            TrainerRepository.getTrainer()?.trainer?.chatConfig?.direct_message_profile_url.let {
                                if (it.isNullOrEmpty() || !it.startsWith("http")) {
                                    TrainerRepository.getTrainer()?.trainer?.profile?.image
                                } else {
                                    it
                                }
                            }
                        else
                            null
        // senderImageData is looked up for every author; a null author is looked up under an empty
        // id.
        val self_image_url = AccountRepository.getCachedProfile(msg.authorId ?: "")?.image_data
        // always null on dm chat, in group chat get author name based on id
        val msg_author_name = if (isDm || msg.authorId == null) null else AccountRepository.getCachedProfile(msg.authorId ?: "")?.name
        // Media fields fall back to the attachment when the message has no media
        val aspect: String = msg.media?.aspect?.toString() ?: msg.attachment?.aspect?.toString() ?: "0.5f"
        val identifier: String = msg.media?.identifier ?: msg.attachment?.identifier ?: ""
        val basePath: String = msg.media?.base_path ?: msg.attachment?.base_path ?: ""
        // Uses media.completed when media exists, otherwise attachment.completed, and true when
        // neither is present or the value is null. Messages without media therefore count as
        // completed and are never emitted for upload.
        val completed: Boolean = msg.media.let { media -> if (media != null) media.completed else msg.attachment?.completed } ?: true
        val imageData: String = msg.media?.imageData ?: msg.attachment?.imageData ?: ""
        // Size and duration come only from the attachment, defaulting to -1 and 0.
        val size: Long = msg.attachment?.size ?: -1
        val duration: Int = msg.attachment?.duration ?: 0

        val chatMedia = ChatMedia(aspect = aspect, completed = completed, identifier = identifier, baseUrl = basePath, imageData = imageData, size = size, duration = duration)

        // isSent is true once the wrap has no pending writes. A missing timestamp falls back to
        // the current time, and showImage is true only in group chats.
        return UserChatMessage(
            id = chatWrap.id,
            authorId = msg.authorId ?: "",
            body = msg.body,
            date = msg.timestamp?.toDate() ?: Date(),
            type = msg.type ?: "",
            deepLink = msg.deepLink ?: "",
            isSent = !chatWrap.hasPendingWrites,
            media = chatMedia,
            staffId = msg.staffId,
            senderName = msg_author_name,
            senderImage = trainerUrl,
            senderImageData = self_image_url,
            showImage = !isDm
        )
    }

    /**
     * Expose the audio events as read-only LiveData; the matching setters are sendAudioAttachment
     * and closeAudioChat.
     */
    fun getAudioAttachmentLiveData(): LiveData<Event<AudioChatAttachment>> = audioAttachmentMutableLiveData
    fun getCloseAudioChatLiveData(): LiveData<Event<Boolean>> = closeAudioChatMutableLiveData
}
