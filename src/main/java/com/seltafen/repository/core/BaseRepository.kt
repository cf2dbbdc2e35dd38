/*
 * Base for repositories of Wrap types, giving them app preferences and the fitness database, both
 * resolved lazily from Koin on first use.
 */
package com.seltafen.repository.core

import com.seltafen.repository.components.Wrap
import com.seltafen.repository.db.FitnessDB
import com.seltafen.repository.prefs.AppPreference
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class BaseRepository<T : Wrap> : AppRepository<T>, KoinComponent {
    internal val preference: AppPreference by inject()
    protected val fitnessDB: FitnessDB by inject()
}
