/*
 * Loads trainer documents from the "companies" collection and keeps the latest decoded one in
 * currentTrainer, which other repositories read through getTrainer. Every snapshot handled by
 * onDocumentSnapshot replaces currentTrainer, and setTrainer can also overwrite it directly. The
 * trainer's own document path comes from the trainer id stored in preference. The chat limit
 * getters prefer chatConfig values and fall back to fixed defaults when no trainer or field is
 * present.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.data.Trainer
import com.google.firebase.firestore.DocumentSnapshot

object TrainerRepository : BaseFireStoreRepository<TrainerWrap>() {
    private var currentTrainer: TrainerWrap? = null
    /**
     * The lambdas read fireStore each time they are invoked, not once when the object is
     * initialised.
     */
    private val trainerCollectionReference =
        { fireStore.collection("companies") }
    private val trainerDocReference = { id: String -> trainerCollectionReference().document(id) }
    /**
     * An empty stored trainer id yields null, so getCurrent returns null instead of a LiveData.
     */
    private val trainerDocumentRef: () -> String? = {
        val trainerId = preference.getTrainerId()

        if (trainerId.isNotEmpty()) {
            trainerDocReference.invoke(trainerId).path
        } else {
            null
        }
    }

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        val data = snapshot?.toObject(Trainer::class.java)
        currentTrainer = TrainerWrap(snapshot!!.id, snapshot.reference.path, data!!)
        currentTrainer?.let { trainerWrap ->
           trainerWrap.appConfigHash = snapshot.get("app_config") as? HashMap<String, Any>
        }
        val ld = docsLiveData[remotePath]
        ld?.value = Resource(currentTrainer)
    }

    override fun list(remotePath: String): LiveData<Resource<List<TrainerWrap>>> {
        TODO("Not yet implemented")
    }

    fun getCurrent(): LiveData<Resource<TrainerWrap>>? {
        return trainerDocumentRef()?.let {
            get(it)
        }
    }

    fun getTrainer(cid: String): LiveData<Resource<TrainerWrap>> {
        // A snapshot for this id also goes through onDocumentSnapshot, so it replaces
        // currentTrainer even when the id is not the stored one.
        val docRef = trainerDocReference(cid)
        return get(docRef.path)
    }

    fun getTrainer(): TrainerWrap? {
        return currentTrainer
    }

    fun setTrainer(trainerWrap: TrainerWrap?) {
        currentTrainer = trainerWrap
    }

    fun exclusiveLogoutSupport(): Boolean {
        // This is true only when a trainer is loaded and its exclusiveLoginLimit is set and
        // non-zero. For example, a limit of 1 gives true, while 0 or null gives false.
        return if (getTrainer() == null){
            false
        } else{
            getTrainer()?.trainer?.appConfig?.exclusiveLoginLimit != null
                && getTrainer()?.trainer?.appConfig?.exclusiveLoginLimit != 0
        }
    }

    fun getChatAttachmentMaxSize(): Double {
        // The first non-null value wins: chatConfig's client_max_file_size, then appConfig's
        // client_chat_file_max_size, then 5.0. For example, with chatConfig null and the appConfig
        // value at 10.0, the result is 10.0.
        return getTrainer()?.trainer?.chatConfig?.client_max_file_size ?:
               getTrainer()?.trainer?.appConfig?.client_chat_file_max_size ?: 5.0
    }

    fun getChatVideoMaxSize(): Double {
        // This getter and the two after it read only chatConfig and return their fixed defaults of
        // 16.0, 60.0 and 90 when no trainer or value is present.
        return getTrainer()?.trainer?.chatConfig?.client_max_video_size ?: 16.0
    }

    fun getChatVideoMaxDuration(): Double {
        return getTrainer()?.trainer?.chatConfig?.client_max_video_duration ?: 60.0
    }

    fun getChatAudioMaxDuration(): Int {
        return getTrainer()?.trainer?.chatConfig?.client_max_audio_duration ?: 90
    }

}
