/*
 * Serves the signed-in user's exercise and favorites app-info documents as observable LiveData.
 * Paths are built under the user's app-info subcollection and handed to the inherited get.
 * Incoming snapshots are routed by document id to a builder that turns the raw field map into a
 * typed wrap. The wrap is then stored into the LiveData registered for that path.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.BaseAppInfoWrap
import com.seltafen.repository.components.ExerciseInfoWrap
import com.seltafen.repository.components.FavoriteInfoWrap
import com.seltafen.repository.components.UserWrap
import com.seltafen.repository.data.ExerciseInfo
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson

object AppInfoRepository : BaseFireStoreRepository<BaseAppInfoWrap>() {

    /**
     * Yields an empty string when no user is signed in, so callers still get a path value.
     */
    fun appInfoPath(docId: String): String = UserRepository.getCurrentUser()?.documentOfCollection(UserWrap.SubCollections.APP_INFO, docId) ?: ""

    override fun list(remotePath: String): LiveData<Resource<List<BaseAppInfoWrap>>> {
        TODO("Not yet implemented")
    }

    fun observeExerciseInfo(): LiveData<Resource<BaseAppInfoWrap>> = get(appInfoPath(BaseAppInfoWrap.EXERCISES))

    fun observeFavoritesInfo(): LiveData<Resource<BaseAppInfoWrap>> = get(appInfoPath(BaseAppInfoWrap.FAVORITES))


    /**
     * A null snapshot or one whose id matches neither key is ignored. The value is set only if
     * docsLiveData already holds an entry for remotePath.
     */
    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {

        when {
            snapshot?.id == BaseAppInfoWrap.EXERCISES -> {
                val liveData = docsLiveData[remotePath]
                liveData?.value = makeExerciseInfoWrap(remotePath, snapshot)
            }

            snapshot?.id == BaseAppInfoWrap.FAVORITES -> {
                val liveData = docsLiveData[remotePath]
                liveData?.value = makeFavoritesInfoWrap(remotePath, snapshot)
            }

        }

    }

    private fun makeExerciseInfoWrap(remotePath: String, snapshot: DocumentSnapshot?): Resource<BaseAppInfoWrap> {

        val map: HashMap<String, ExerciseInfo> = hashMapOf()
        // Each field value is round-tripped through a Gson JSON tree into ExerciseInfo, and its
        // field key becomes docId; field "squat" lands at map["squat"] with docId "squat".
        snapshot?.data?.let {
            it.keys.forEach { key ->
                val element = Gson().toJsonTree(it[key])
                val exerciseInfo: ExerciseInfo = Gson().fromJson(element, ExerciseInfo::class.java)
                exerciseInfo.docId = key
                map[key] = exerciseInfo
            }
            return Resource(ExerciseInfoWrap(snapshot.id, remotePath, map))
        }

        // Reached only when the snapshot or its data is null, giving a wrap built from the empty
        // map.
        return Resource(ExerciseInfoWrap.makeWrap(map))

    }

    private fun makeFavoritesInfoWrap(remotePath: String, snapshot: DocumentSnapshot?): Resource<BaseAppInfoWrap> {

        val map: HashMap<String, List<String>> = hashMapOf()
        snapshot?.data?.let {
            it.keys.forEach { key ->
                val list = it[key] as? List<String>
                list?.let { map[key] = list }
            }
            return Resource(FavoriteInfoWrap(snapshot.id, remotePath, map))
        }

        return Resource(FavoriteInfoWrap.makeWrap(map))

    }

}
