/*
 * Room DAO that finds queued upload records by upload state, by source and date, or by their
 * storage reference.
 */
package com.seltafen.repository.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.TypeConverters
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.repository.db.entities.UploadFile
import com.seltafen.repository.db.typeConverters.FileSourceConverter
import com.google.firebase.storage.StorageReference

@TypeConverters(FileSourceConverter::class)
@Dao
abstract class UploadFileDao : BaseDao<UploadFile>() {

  /**
   * Matches rows whose state is any of the given ones; an empty list matches no rows.
   */
  @Query("SELECT * FROM uploadfile WHERE uploadState in(:uploadStates)")
  abstract suspend fun getFiles(uploadStates: List<UploadState>): List<UploadFile>

  /**
   * A null progressImageType makes the BETWEEN test unknown, so no row matches; when several rows
   * match, LIMIT 1 without ORDER BY returns whichever one SQLite reads first.
   */
  @Query(
    "SELECT * FROM uploadfile WHERE fileSource IN (:source) and date =:date and progressImageType between :progressImageType and 100 limit 1"
  )
  abstract suspend fun getImage(
    source: FileSource,
    date: String,
    progressImageType: ProgressImageType?
  ): UploadFile?

  @Query("SELECT * FROM uploadfile WHERE fileStorageReference=:storageReference limit 1")
  abstract suspend fun getImageByRef(storageReference: StorageReference): UploadFile?
}
