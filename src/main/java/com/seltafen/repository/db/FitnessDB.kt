/*
 * Defines the Room database over three entities, hands out one shared instance, and chains schema
 * migrations from version 3 up to 7. getInstance builds the database at most once, using
 * double-checked locking on the companion over a volatile field, so concurrent callers receive the
 * same object. Each build registers the four migrations, which Room applies in sequence to upgrade
 * older files. A start version with no registered path, such as 1 or 2, is recreated empty through
 * the destructive fallback.
 */
package com.seltafen.repository.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.seltafen.repository.db.dao.UnreadNotificationDao
import com.seltafen.repository.db.dao.UploadFileDao
import com.seltafen.repository.db.dao.UserChatDao
import com.seltafen.repository.db.entities.TimestampConverter
import com.seltafen.repository.db.entities.UnreadNotification
import com.seltafen.repository.db.entities.UploadFile
import com.seltafen.repository.db.entities.UserChat
import com.seltafen.repository.db.typeConverters.ContentTypeConverter
import com.seltafen.repository.db.typeConverters.FileSourceConverter
import com.seltafen.repository.db.typeConverters.ProgressImageTypeConverter
import com.seltafen.repository.db.typeConverters.StorageReferenceConverter
import com.seltafen.repository.db.typeConverters.UploadStateConverter
import com.seltafen.repository.db.typeConverters.UriTypeConverter
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [UserChat::class, UploadFile::class, UnreadNotification::class],
    version = 7,
    exportSchema = false
)
@TypeConverters(
    TimestampConverter::class,
    StorageReferenceConverter::class,
    UriTypeConverter::class,
    UploadStateConverter::class,
    FileSourceConverter::class,
    ContentTypeConverter::class,
    ProgressImageTypeConverter::class
)
abstract class FitnessDB : RoomDatabase() {

    abstract fun userChatDao(): UserChatDao
    abstract fun uploadFileDao(): UploadFileDao
    abstract fun unreadNotificationDao(): UnreadNotificationDao

    companion object {
        /**
         * Volatile makes a write to instance by one thread visible to others, so the unlocked
         * first check in getInstance reads the current value.
         */
        @Volatile
        private var instance: FitnessDB? = null

        fun getInstance(context: Context): FitnessDB {
            return instance ?: synchronized(this) {
                // The second check inside the lock lets a thread that waited on the lock reuse the
                // instance the first thread built rather than building another.
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): FitnessDB {
            // The long-lived singleton keeps the application context instead of the caller's
            // context.
            return Room.databaseBuilder(context.applicationContext, FitnessDB::class.java, DB_NAME)
                .addMigrations(MIGRATION_3_4)
                .addMigrations(MIGRATION_4_5)
                .addMigrations(MIGRATION_5_6)
                .addMigrations(MIGRATION_6_7)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}

/**
 * The database file name. Changing it opens a new, empty file.
 */
const val DB_NAME = "FitnessDB"

val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // SQLite requires a default when adding a NOT NULL column, and existing rows receive 0.
        database.execSQL("ALTER TABLE UserChat ADD COLUMN downloadingStatus INTEGER  DEFAULT 0 NOT NULL")
        database.execSQL("ALTER TABLE UserChat ADD COLUMN downloadingPercent INTEGER")
        database.execSQL("ALTER TABLE UserChat ADD COLUMN chat_size INTEGER")
    }
}

val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE UserChat ADD COLUMN chat_duration INTEGER")
        database.execSQL("ALTER TABLE UserChat ADD COLUMN chat_baseUrl TEXT")
        database.execSQL("ALTER TABLE UploadFile ADD COLUMN userDocId TEXT")
        // UserRecipe is no longer among the declared entities, so this step drops its table along
        // with its rows.
        database.execSQL("DROP TABLE UserRecipe")
    }
}

val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        //Add column for deep link
        database.execSQL("ALTER TABLE UserChat ADD COLUMN deepLink TEXT")
    }
}
/**
 * Each migration's end version must equal the next one's start, and this last one ends at the
 * declared version 7. A version bump needs a new Migration here that is also registered in
 * buildDatabase.
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        //Add column for staff id
        database.execSQL("ALTER TABLE UserChat ADD COLUMN staffId TEXT")
    }
}
