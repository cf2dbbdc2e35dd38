/*
 * Application class that starts Koin with every module in Modules.all, then runs the base class's
 * onCreate. After that it registers activity lifecycle tracking, plants the crash-report Timber
 * tree, starts Stetho and uploads pending files.
 */
package com.seltafen.fitness

import com.seltafen.fitness.di.Modules
import com.seltafen.fitness.ui.BaseApp
import com.seltafen.fitness.ui.timber.CrashReportTree
import com.seltafen.fitness.upload.ImageUploadUtils
import com.facebook.stetho.Stetho
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import timber.log.Timber

class App : BaseApp() {
    override fun onCreate() {
        // Koin starts before super.onCreate so its modules are already loaded when the base
        // class's onCreate runs.
        startKoin()
        super.onCreate()

        registerActivityLifecycleCallbacks(AppLifeCycleTracker())
        Timber.plant(CrashReportTree())
        Stetho.initializeWithDefaults(this)

        ImageUploadUtils.uploadPendingFiles()
    }

    private fun startKoin() {
        startKoin {
            androidLogger()
            androidContext(this@App)
            koin.loadModules(Modules.all)
            koin.createRootScope()
        }
    }
}
