/*
 * Room row that tracks one file to upload, keyed by its storage reference, so a second insert with
 * the same reference triggers the conflict rule of the chosen BaseDao call.
 */
package com.seltafen.repository.db.entities

import android.net.Uri
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.common.ProgressImageType
import com.seltafen.fitness.support.common.UploadState
import com.google.firebase.storage.StorageReference
import java.io.Serializable

/**
 * New records start in the INITIALIZED state, and UploadFileDao.getFiles selects records by that
 * field.
 */
@Entity
data class UploadFile(
  @PrimaryKey var fileStorageReference: StorageReference,
  var fileUri: Uri,
  var uploadState: UploadState = UploadState.INITIALIZED,
  var fileSource: FileSource,
  var contentType: ContentType,
  var progressImageType: ProgressImageType? = null,
  var date: String,
  var userDocId: String? = null
) : Serializable
