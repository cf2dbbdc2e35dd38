/*
 * Caches Firestore chat messages per conversation and republishes the whole map through LiveData.
 * Private chats with the trainer come from the current user's messages collection, and group chats
 * come from groupChats/{id}/messages. Both follow the same route: a paged get of 30 messages,
 * newest first, then live listeners for messages stamped from now on by timestamp or _uat, plus a
 * metadata listener on the newest 20. Each snapshot is turned into ChatWrap objects and merged
 * into chatsMap by populatePrivateChats or populateGroupChatMessages; postUpdate then dedupes,
 * sorts and publishes. syncChatMap keeps the keys in step with the user's groups, and
 * lastLoadedMessageMap holds a paging cursor per conversation.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.utils.dump
import com.seltafen.repository.components.ChatWrap
import com.seltafen.repository.components.GroupChatsWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.Chat
import com.seltafen.repository.data.GroupChats
import com.seltafen.repository.data.GroupPart
import com.seltafen.repository.data.MessageType
import com.seltafen.repository.db.dao.UserChatDao
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.ktx.toObject
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.Date

/**
 * Keeps per-conversation message lists in memory, keyed by GroupChatsWrap. The trainer's private
 * chat is stored as one more entry whose id is preference.getTrainerId(). Each change is pushed to
 * chatsMapLiveData.
 */
object ChatRepository : BaseFireStoreRepository<ChatWrap>(), KoinComponent {

    val chatDao: UserChatDao by inject()

    /**
     * Paging cursor per conversation: the last, oldest document of the most recent page. Removing
     * an entry makes the next load start again from the newest message, and syncChatMap drops
     * cursors of groups that leave chatsMap.
     */
    internal val lastLoadedMessageMap: MutableMap<GroupChatsWrap, DocumentSnapshot> =
        mutableMapOf()

    /**
     * A null list means syncChatMap knows the group but its messages were never loaded.
     * mutableMapOf keeps insertion order, which syncChatMap relies on to order conversations.
     */
    internal val chatsMap: MutableMap<GroupChatsWrap, MutableList<ChatWrap>?> =
        mutableMapOf()

    /**
     * Group whose live listeners are registered; listenGroupMessages returns early when asked for
     * this same group again, so only one group is listened to at a time.
     */
    private var activeListeningGroup: String? = null

    /**
     * Ids of pending media messages already pushed to pendingWritesLiveData, so each is announced
     * once; postUpdate removes an id once its media reports completed.
     */
    private val uploadablePendingFiles: MutableSet<String> = mutableSetOf()

    /**
     * This and the next two registrations are the private chat's listeners, by timestamp, by _uat
     * and for metadata; each is removed before it is replaced.
     */
    private var activeRegistration: ListenerRegistration? = null

    private var activeRegistrationForUAT: ListenerRegistration? = null

    private var activeMetaDataListener: ListenerRegistration? = null

    /**
     * Same three kinds of listener, for the single group in activeListeningGroup.
     */
    private var groupActiveRegistrationTimestamp: ListenerRegistration? = null

    private var groupActiveRegistrationUAT: ListenerRegistration? = null

    private var groupMetaDataListener: ListenerRegistration? = null

    /**
     * Gets every private message with pending local writes, but only newly added media messages
     * for groups.
     */
    val pendingWritesLiveData: MutableLiveData<ChatWrap> = MutableLiveData()

    /**
     * Assigned chatsMap itself, not a copy, so observers read the same mutable map this object
     * keeps changing.
     */
    private val _chatsMapLiveData: MutableLiveData<Map<GroupChatsWrap, List<ChatWrap>?>> = MutableLiveData()

    val chatsMapLiveData: LiveData<Map<GroupChatsWrap, List<ChatWrap>?>> = _chatsMapLiveData

    /**
     * Listens to the whole collection at remotePath, keeps the registration in collectionObserver
     * and returns the base class LiveData.
     */
    override fun list(remotePath: String): LiveData<Resource<List<ChatWrap>>> {
        collectionObserver = fireStore.collection(remotePath)
            .addSnapshotListener(QueryEventListener(remotePath))
        return collectionLiveData
    }

    /**
     * Linear scan of the keys; null when no conversation has this id.
     */
    fun groupById(id: String): GroupChatsWrap? = chatsMap.keys.firstOrNull {
        it.id == id
    }

    /**
     * Returns chatsMap itself behind a read-only type, so later changes show through.
     */
    fun getCacheChatsMap(): Map<GroupChatsWrap, List<ChatWrap>?> = chatsMap

    private fun groupDoc(id: String): DocumentReference {
        return fireStore.collection("groupChats").document(id)
    }


    /**
     * False when the group is unknown, its list is null because it was never loaded, or the list
     * is empty.
     */
    fun hasChats(groupId: String): Boolean = chatsMap[groupById(groupId)]?.isNotEmpty() == true

    /**
     * Fetches one page of the user's messages, newest first, after the trainer conversation's
     * cursor. onLoadComplete runs on success and failure alike, so a follow-up such as listening
     * starts even when the page fails; a failure changes nothing else.
     */
    private fun loadPrivateChats(
        limit: Long = 30L,
        onLoadComplete: () -> Unit,
    ) {
        var query =
            userDoc().collection("messages").orderBy("timestamp", Query.Direction.DESCENDING)

        // Without a cursor, on first load or after loadAndListenPrivateChats cleared it, the page
        // starts at the newest message.
        lastLoadedMessageMap[groupById(preference.getTrainerId())]?.run {
            query = query.startAfter(this)
        }
        query = query.limit(limit)

        // populatePrivateChats creates the trainer entry when missing, so groupById below finds
        // it. An empty page leaves the cursor as it was, so the next loadMore asks for the same
        // position.
        query.get()
            .addOnSuccessListener { snapshot ->
                populatePrivateChats(snapshot)
                // Remember the oldest loaded message to page from
                groupById(preference.getTrainerId())?.let { trainerChatWrap ->
                    snapshot.documents.lastOrNull()?.let { lastLoadedMessageMap[trainerChatWrap] = it }
                }
                postUpdate()
                onLoadComplete()
            }
            .addOnFailureListener {
                onLoadComplete()
            }
    }

    /**
     * Listeners only cover messages whose timestamp or _uat is at or after the moment of this
     * call; older messages come from paging. Old registrations are removed first so repeated calls
     * do not stack listeners.
     */
    private fun listenPrivateChats() {
        activeRegistration?.remove()
        activeRegistrationForUAT?.remove()

        val remotePath = userDoc().collection("messages").path

        val timestampQuery = userDoc().collection("messages").orderBy("timestamp", Query.Direction.ASCENDING).whereGreaterThanOrEqualTo("timestamp", Timestamp(Date()))
        // The _uat query catches documents whose _uat is now or later even when their timestamp is
        // older, which the timestamp query would miss.
        var uatQuery = userDoc().collection("messages").orderBy("_uat", Query.Direction.ASCENDING).whereGreaterThanOrEqualTo("_uat", Timestamp(Date()))

        // startAfter with a snapshot takes that document's value for the orderBy field, so it is
        // applied only when the cursor document has _uat.
        lastLoadedMessageMap[groupById(preference.getTrainerId())]?.run {
            if (this.contains("_uat")) {
                uatQuery = uatQuery.startAfter(this)
            }
        }

        activeRegistration = timestampQuery.addSnapshotListener(MetadataChanges.INCLUDE, QueryEventListener(remotePath))

        activeRegistrationForUAT = uatQuery.addSnapshotListener(MetadataChanges.INCLUDE, QueryEventListener(remotePath))

        // With MetadataChanges.INCLUDE this fires when one of the newest 20 messages changes only
        // its metadata, such as a pending write being confirmed, so the pending flag in its
        // ChatWrap gets refreshed.
        activeMetaDataListener?.remove()
        activeMetaDataListener = userDoc().collection("messages")
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(20L)
            .addSnapshotListener(MetadataChanges.INCLUDE, QueryEventListener(remotePath))
    }


    /**
     * Prefers document changes including metadata-only ones, which carry the pending-writes flag;
     * when a snapshot has none it falls back to all its documents, built without that flag.
     */
    internal fun populatePrivateChats(snapshot: QuerySnapshot) {
        val chatWrapList = mutableListOf<ChatWrap>()

        val snapshotsMetaDataChanges = snapshot.getDocumentChanges(MetadataChanges.INCLUDE)
        if (snapshotsMetaDataChanges.isNotEmpty()) {
            for (metaSnapshot in snapshotsMetaDataChanges) {
                val documentSnapshot = metaSnapshot.document
                val chat = documentSnapshot.toObject<Chat>()!!
                val chatWrap = ChatWrap(
                    documentSnapshot.id,
                    documentSnapshot.reference.path,
                    chat,
                    documentSnapshot.metadata.hasPendingWrites()
                )
                chatWrapList.add(chatWrap)

                // Any private message with pending writes is pushed, media or not; group messages
                // go through checkForPendingFileUploads instead.
                if (documentSnapshot.metadata.hasPendingWrites()) {
                    pendingWritesLiveData.value = chatWrap
                }
            }
        } else {
            for (documentSnapshot: DocumentSnapshot? in snapshot.documents) {
                val chat = documentSnapshot?.toObject<Chat>()!!
                val chatWrap = ChatWrap(
                    documentSnapshot.id,
                    documentSnapshot.reference.path,
                    chat
                )
                chatWrapList.add(chatWrap)
            }
        }


        // Create the trainer chat entry from the current user's last message data
        var trainerChatWrap = groupById(preference.getTrainerId())
        val currentUser = UserRepository.getCurrentUser()?.user

        // The trainer key is built once, seeded with the current user's last-message fields and
        // the trainer's profile image; syncChatMap keeps it although it is never among the groups.
        if (trainerChatWrap == null) {
            trainerChatWrap =
                GroupChatsWrap(preference.getTrainerId(),
                    "",
                    GroupChats(
                        lastMessageAuthorId = currentUser?.lastMessageAuthorId,
                        lastMessageBody = currentUser?.lastMessageBody,
                        lastMessageTimestamp = currentUser?.lastMessageTimestamp,
                        lastMessageId = currentUser?.lastMessageId,
                        lastMessageType = currentUser?.lastMessageType,
                        thumbnail = TrainerRepository.getTrainer()?.trainer?.profile?.image
                    ), GroupPart())
            chatsMap[trainerChatWrap] = mutableListOf()
        }

        // Old copies with the same id are removed before the new ones are appended, so a changed
        // message replaces its earlier version: [m1, m2 pending] plus m2 confirmed gives [m1, m2
        // confirmed].
        val trainerChats = chatsMap[trainerChatWrap]
        chatWrapList.forEach { privateChat ->
            trainerChats?.removeAll { it.id == privateChat.id }
        }
        chatsMap[trainerChatWrap]?.addAll(chatWrapList)
    }

    /**
     * Clears the trainer cursor so loading starts from the newest page, and starts listening only
     * once that page has finished, whether it succeeded or not.
     */
    fun loadAndListenPrivateChats() {
        groupById(preference.getTrainerId())?.let {
            lastLoadedMessageMap.remove(it)
        }
        loadPrivateChats(onLoadComplete = { listenPrivateChats() })
    }


    /**
     * For each conversation, drops later duplicates by id, keeping the first, sorts newest first
     * by chat.timestamp, releases finished media uploads and writes the list back through the
     * entry, then republishes. Uses setValue, so it must run on the main thread.
     */
    internal fun postUpdate() {
        chatsMap.entries.onEach {
            val sortedChatsList = it.value?.distinctBy { chatWrap -> chatWrap.id }?.toMutableList()?.apply {
                sortByDescending { chatWrap -> chatWrap.chat.timestamp }
            }

            //Get list at this moment
            sortedChatsList?.toList()?.let { chatsWraps ->
                resetPendingFileUploads(chatsWraps)
            }
            it.setValue(sortedChatsList)
        }

        _chatsMapLiveData.value = chatsMap
    }

    /**
     * Runs the base handling first, then merges a non-null snapshot into the trainer conversation
     * and republishes.
     */
    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<ChatWrap>>>,
    ) {
        super.onCollectionSnapshot(remotePath, snapshot, ld)

        snapshot?.run {
            populatePrivateChats(this)
            postUpdate()
        }
    }

    //Direct message
    fun addDirectMessage(data: Any, onSuccess: (ChatWrap) -> Unit) {
        // onSuccess gets only the new document's id and path with an empty Chat; chatsMap is not
        // touched here.
        userDoc().collection("messages").add(data).addOnSuccessListener {
            onSuccess(ChatWrap(it.id, it.path, Chat()))
        }
    }

    fun addGroupMessage(groupId: String, data: Any, onSuccess: (ChatWrap) -> Unit) {
        // An empty id returns at once, without calling onSuccess.
        if (groupId.isEmpty()) {
            return
        }
        groupDoc(groupId).collection("messages").add(data).addOnSuccessListener {
            onSuccess(ChatWrap(it.id, it.path, Chat()))
        }
    }

    fun updateLastSeen(map: Map<String, Any>) {
        // The update is not awaited and its result is not checked.
        userDoc().update(map)
    }

    /**
     * Each call fetches the next 30 older messages after the stored cursor; the trainer id selects
     * the private chat and any other id a group.
     */
    fun loadMore(groupId: String) {
        "loadMore called $groupId".dump()

        if (groupId.isEmpty()) {
            return
        }

        if (groupId == preference.getTrainerId()) {
            loadPrivateChats(onLoadComplete = { })
        } else {
            loadGroupMessages(groupId) { "loadMore loaded $groupId".dump() }
        }
    }

    /**
     * Needs the group to be a key in chatsMap already, as syncChatMap adds it; otherwise neither
     * the query nor onLoadComplete runs, so loadAndListenGroupMessages then registers no
     * listeners.
     */
    private fun loadGroupMessages(groupId: String, onLoadComplete: () -> Unit) {
        groupById(groupId)?.let { groupChatsWrap ->
            var query = groupDoc(groupId).collection("messages")
                .orderBy("timestamp", Query.Direction.DESCENDING)
            lastLoadedMessageMap[groupById(groupId)]?.run {
                query = query.startAfter(this)
            }
            query = query.limit(30L)
                query.get().addOnSuccessListener { snapshot ->
                    populateGroupChatMessages(groupChatsWrap, snapshot)
                    // Remember the oldest loaded message to page from
                    snapshot.documents.lastOrNull()?.let {
                        // Looks the key up again because syncChatMap may have replaced or removed
                        // it while the request ran, falling back to the captured wrap.
                        lastLoadedMessageMap[groupById(groupId) ?: groupChatsWrap] = it
                    }
                    postUpdate()
                    onLoadComplete()
                }
                .addOnFailureListener {
                    onLoadComplete()
                }

        }
    }

    /**
     * Keeps the first listeners when called twice for the same group. activeListeningGroup is only
     * set when the group exists, so an unknown group can be retried later.
     */
    private fun listenGroupMessages(groupId: String) {
        if (activeListeningGroup == groupId) {
            return
        }
        groupById(groupId)?.let { groupChatsWrap ->
            groupActiveRegistrationTimestamp?.remove()
            groupActiveRegistrationUAT?.remove()
            activeListeningGroup = groupId
            var uatQuery = groupDoc(groupId).collection("messages").orderBy("_uat", Query.Direction.ASCENDING).whereGreaterThanOrEqualTo("_uat", Timestamp(Date()))
            val timestampQuery = groupDoc(groupId).collection("messages").orderBy("timestamp", Query.Direction.ASCENDING).whereGreaterThanOrEqualTo("timestamp", Timestamp(Date()))

            // Same cursor rule as the private chat: startAfter only when the cursor document has
            // _uat.
            lastLoadedMessageMap[groupById(groupId)]?.run {
                if (this.contains("_uat")) {
                    uatQuery = uatQuery.startAfter(this)
                }
            }

            groupActiveRegistrationTimestamp = timestampQuery.addSnapshotListener(MetadataChanges.INCLUDE, GroupQueryEventListener(groupChatsWrap))
            groupActiveRegistrationUAT = uatQuery.addSnapshotListener(MetadataChanges.INCLUDE, GroupQueryEventListener(groupChatsWrap))

            groupMetaDataListener?.remove()
            groupMetaDataListener = groupDoc(groupId).collection("messages")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(20L)
                .addSnapshotListener(MetadataChanges.INCLUDE, GroupQueryEventListener(groupChatsWrap))
        }
    }

    fun loadAndListenGroupMessages(groupId: String) {
        groupById(groupId)?.let {
            lastLoadedMessageMap.remove(it)
        }
        loadGroupMessages(groupId) { listenGroupMessages(groupId) }
    }

    /**
     * Pending writes go to checkForPendingFileUploads. New wraps go into the set first, then the
     * stored ones; equal wraps collapse, and two different wraps with one id both stay until
     * postUpdate's distinctBy keeps the first, the new one.
     */
    internal fun populateGroupChatMessages(groupWrap: GroupChatsWrap, snapshot: QuerySnapshot) {
        val chatWrapList = mutableListOf<ChatWrap>()

        val snapshotsMetaDataChanges = snapshot.getDocumentChanges(MetadataChanges.INCLUDE)
        if (snapshotsMetaDataChanges.isNotEmpty()) {
             for (metaSnapshot in snapshotsMetaDataChanges) {
                 val documentSnapshot = metaSnapshot.document
                 val chat = documentSnapshot.toObject<Chat>()!!
                 val chatWrap = ChatWrap(
                     documentSnapshot.id,
                     documentSnapshot.reference.path,
                     chat,
                     documentSnapshot.metadata.hasPendingWrites())
                 chatWrapList.add(chatWrap)

                 if (documentSnapshot.metadata.hasPendingWrites()) {
                     checkForPendingFileUploads(chatWrap, metaSnapshot)
                 }
             }
        } else {
            for (documentSnapshot: DocumentSnapshot? in snapshot.documents) {
                val chat = documentSnapshot?.toObject<Chat>()!!
                val chatWrap = ChatWrap(
                    documentSnapshot.id,
                    documentSnapshot.reference.path,
                    chat
                )
                chatWrapList.add(chatWrap)
            }
        }

        // Reuses the key already stored for this id, so another object with the same id makes no
        // second entry; otherwise registers groupWrap with an empty list.
        val trainerChatWrap = groupById(groupWrap.id).let {
            if (it == null) {
                chatsMap[groupWrap] = mutableListOf()
                groupWrap
            } else {
                it
            }
        }

        val chatWrapSet = chatWrapList.toMutableSet()
        // A null list left by syncChatMap counts as empty.
        chatWrapSet.addAll(chatsMap[trainerChatWrap] ?: emptySet())
        chatsMap[trainerChatWrap] = chatWrapSet.toMutableList()
    }

    /**
     * Makes the keys match groupChatsWraps while keeping the trainer chat, ordered with the given
     * groups first in list order and leftovers after. Keys [T, A, B] with input [C, A] add C with
     * a null list, drop B and end as [C, A, T].
     */
    fun syncChatMap(groupChatsWraps: List<GroupChatsWrap>) {
        //Add not in current chat wrap
        groupChatsWraps.forEach {
            if (!chatsMap.containsKey(it)) {
                chatsMap[it] = null
            }
        }

        //Remove unwanted map entries
        chatsMap.keys.toList().minus(
            groupChatsWraps.toSet()
        ).onEach {
            // ignoreCase is false, so only an exact match with the trainer id survives.
            if (!it.id.equals(preference.getTrainerId(), false)) {
                chatsMap.remove(it)
            }
        }

        val sortedMap = mutableMapOf<GroupChatsWrap, MutableList<ChatWrap>?>()
        groupChatsWraps.map {
            sortedMap.put(it, chatsMap[it])
        }

        val chatsMapWraps = chatsMap.minus(sortedMap.keys)
        chatsMapWraps.entries.forEach {
            sortedMap[it.key] = it.value
        }

        // Clearing and refilling is what reorders, since insertion order sets iteration order.
        chatsMap.clear()
        chatsMap.putAll(sortedMap)

        lastLoadedMessageMap.keys.minus(chatsMap.keys).forEach {
            lastLoadedMessageMap.remove(it)
        }

        //Populate group part of
        chatsMap.onEach { chatsWrap ->

            val groupChatWrap = groupChatsWraps.find { it.id == chatsWrap.key.id }
            // The stored key may be an older object than the incoming one, so membership data is
            // copied over by id; keys with no match keep their own.
            chatsWrap.key.groupPartOf = groupChatWrap?.groupPartOf ?: chatsWrap.key.groupPartOf
        }

        _chatsMapLiveData.value = chatsMap
    }

    /**
     * Changes only the trainer key's last-message fields in place, and publishes even when no
     * trainer entry exists.
     */
    fun syncPrivateChat(user: UserWrap) {
        chatsMap.keys.firstOrNull {
            it.id == preference.getTrainerId()
        }?.let {
            it.groupChats.apply {
                lastMessageAuthorId = user.user.lastMessageAuthorId
                lastMessageId = user.user.lastMessageId
                lastMessageBody = user.user.lastMessageBody
                lastMessageType = user.user.lastMessageType
                lastMessageTimestamp = user.user.lastMessageTimestamp

            }
        }
        _chatsMapLiveData.value = chatsMap
    }

    /**
     * Returns the first match in conversation order, skipping null lists.
     */
    fun getChatWrapById(id: String): ChatWrap? {
        chatsMap.onEach { map ->
            val chatWrap = map.value?.find { it.id == id }
            if (chatWrap != null) {
                return chatWrap
            }
        }
        return null
    }

    fun calculateUnreadCount(groupId: String): Int {
        // Trainer chat: total_messages minus readCount, for example 12 − 9 = 3, or 0 when the
        // current user wrote the last message. A missing user compares null with null, counts as
        // the author and gives 0.
        return if (groupId == preference.getTrainerId()) {
            val lastMessageByUser = UserRepository.getCurrentUser()?.user?.lastMessageAuthorId == UserRepository.getCurrentUser()?.user?.uid
            if (!lastMessageByUser) {
                val readCount = UserRepository.getCurrentUser()?.user?.readCount ?: 0
                val totalMessages = UserRepository.getCurrentUser()?.user?.total_messages ?: 0
                (totalMessages - readCount).toInt()
            } else {
                0
            }
        } else {
            // Here the local readCount holds the group's totalMessages and totalMessages holds the
            // member's read_count, so 40 and 35 give 5; 0 when the current user wrote the last
            // message or the group is unknown.
            val userId = UserRepository.getCurrentUser()?.user?.uid
            groupById(groupId)?.let {
                val readCount = it.groupChats.totalMessages ?: 0
                val totalMessages = it.groupPartOf.read_count ?: 0
                val lma = it.groupChats.lastMessageAuthorId == userId
                if (!lma) {
                    readCount.minus(totalMessages)
                } else {
                    0
                }
            } ?: kotlin.run {
                0
            }
        }
    }

    /**
     * Counts conversations with unread messages, not the messages themselves: chats with 3 and 5
     * unread give 2.
     */
    fun calculateTotalBadgeCount(): Int {
        return maxOf(0, chatsMap.keys.count{
            val unreadCount = calculateUnreadCount(it.id)
            if (unreadCount > 0) {
                return@count true
            }
            return@count false
        })
    }

    /**
     * Only an ADDED change of an image, video, attachment or audio message, with the type matched
     * ignoring case, is announced, once per id. Metadata-only or modified changes of the same
     * message are skipped.
     */
    private fun checkForPendingFileUploads(chatWrap: ChatWrap, snapshot: DocumentChange) {
        if (uploadablePendingFiles.contains(snapshot.document.id)) {
            return
        }

        if (snapshot.type == DocumentChange.Type.ADDED && (chatWrap.chat.type.equals(MessageType.IMAGE.value, true) ||
                    chatWrap.chat.type.equals(MessageType.VIDEO.value, true) ||
                    chatWrap.chat.type.equals(MessageType.ATTACHMENT.value, true) ||
                    chatWrap.chat.type.equals(
                        MessageType.AUDIO.value,
                        true
                    ))) {
            uploadablePendingFiles.add(snapshot.document.id)
            pendingWritesLiveData.value = chatWrap
        }

    }

    /**
     * Runs on each conversation's sorted list from postUpdate; after an id is removed here, a
     * later pending ADDED change for it is announced again.
     */
    private fun resetPendingFileUploads(chatWraps: List<ChatWrap>) {
        chatWraps
            .filter {
                uploadablePendingFiles.contains(it.id) && it.chat.media != null && it.chat.media!!.completed
            }.onEach {
                uploadablePendingFiles.remove(it.id)
            }
    }


    /**
     * Resets activeListeningGroup so listenGroupMessages registers again. postValue delivers null
     * later on the main thread, so observers see it after this returns.
     */
    fun clear() {
        lastLoadedMessageMap.clear()
        chatsMap.clear()

        _chatsMapLiveData.postValue(null)
        activeRegistration?.remove()
        activeRegistrationForUAT?.remove()
        activeMetaDataListener?.remove()
        activeListeningGroup = null
        groupActiveRegistrationTimestamp?.remove()
        groupActiveRegistrationUAT?.remove()
        groupMetaDataListener?.remove()
        GroupChatsRepository.clear()
    }

    /**
     * Feeds each snapshot of one group's listeners into populateGroupChatMessages and republishes;
     * on an error Firestore passes a null snapshot and the event is ignored.
     */
    private class GroupQueryEventListener(private val groupWrap: GroupChatsWrap): EventListener<QuerySnapshot> {
        override fun onEvent(snapshot: QuerySnapshot?, exception: FirebaseFirestoreException?) {
            snapshot?.run {
                populateGroupChatMessages(groupWrap, this)
                postUpdate()
            }
        }
    }
}
