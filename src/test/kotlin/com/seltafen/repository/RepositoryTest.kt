package com.seltafen.repository

import android.net.Uri
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.support.common.ContentType
import com.seltafen.fitness.support.common.FileSource
import com.seltafen.fitness.support.common.UploadState
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.serverUnit
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.db.entities.UploadFile
import com.seltafen.repository.prefs.AppPreference
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RobolectricTestRunner

/** The data layer on the stand-in store: documents mapped both ways, listeners, units, the upload queue. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    @Before fun signedIn() {
        AppRun.startBackend()
        KoinContextHandler.get().get<AppPreference>().setUserId("up_ava")
        // LiveData only loads while it has an observer, so this empty one keeps the current user
        // loading for the whole test.
        UserRepository.getCurrent().observeForever { }
        AppRun.settle(1)
    }

    @After fun stop() = AppRun.stop()

    @Test fun userDocumentIsMappedAndItsChangesArriveThroughTheListener() {
        assertEquals("Ava Stone", UserRepository.getCurrentUser()?.user?.profile?.name)
        UserRepository.updateUserUnitSystem("imperial")
        AppRun.settle(1)
        assertEquals("imperial", UserRepository.getCurrentUser()?.user?.unitSystem)
        // Reading the document straight from the store checks the write itself, not just the
        // listener's copy of it.
        val stored = FirebaseFirestore.getInstance().document("user_profiles/up_ava").get().result
        assertEquals("imperial", stored.get("unit_system"))
    }

    @Test fun weightFollowsTheUsersUnitSystemAndConvertsBack() {
        // The config list is kept observed in the same way while localUnit runs.
        ConfigRepository.list().observeForever { }
        AppRun.settle(1)
        assertEquals(64.0, 64.0.localUnit("weight"), 1e-9)
        UserRepository.updateUserUnitSystem("imperial")
        AppRun.settle(1)
        // 64 × 2.20462 = 141.09568, the factor imperial applies to weight.
        assertEquals(141.09568, 64.0.localUnit("weight"), 1e-6)
        // serverUnit undoes localUnit, giving back 64 within 1e-9.
        assertEquals(64.0, 64.0.localUnit("weight").serverUnit("weight"), 1e-9)
    }

    @Test fun uploadQueueKeepsPendingFilesUntilTheyAreDone() = runBlocking {
        val dao = FitnessDB.getInstance(AppRun.app).uploadFileDao()
        val file = UploadFile(FirebaseStorage.getInstance().getReference("checkins/front.jpg"), Uri.parse("file:///front.jpg"),
            fileSource = FileSource.CHECK_IN, contentType = ContentType.IMAGE, date = "13 Dec 2026")
        dao.insertOrReplaceItem(file)
        assertEquals(listOf(file.fileStorageReference.path), dao.getFiles(listOf(UploadState.INITIALIZED)).map { it.fileStorageReference.path })
        // The copy keeps the same file but changes its state, so an INITIALIZED query now finds
        // nothing.
        dao.updateItem(file.copy(uploadState = UploadState.UPLOADED))
        assertEquals(0, dao.getFiles(listOf(UploadState.INITIALIZED)).size)
    }
}
