package com.seltafen.repository.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

const val DB_NAME = "FitnessDB"

/**
 * Room applies these in order by version, so each must match the schema its end version expects.
 */
val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // An added NOT NULL column needs a DEFAULT so existing rows get a value.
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
        // Data in UserRecipe is lost on upgrade to 5; this is not reversible.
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
 * Adding a later schema change needs a new Migration here and registering it in FitnessDB,
 * otherwise the destructive fallback clears user data.
 */
val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(database: SupportSQLiteDatabase) {
        //Add column for staff id
        database.execSQL("ALTER TABLE UserChat ADD COLUMN staffId TEXT")
    }
}
