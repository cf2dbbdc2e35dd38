package com.seltafen.fitness

import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: runs the program from App and its launcher, prints the screen it
 * lands on and saves it as target/start.png. -Dstart.user=<seeded email> starts signed in (with
 * -Dstart.password), -Dstart.link=<url> opens a deep link. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    @After fun stop() = AppRun.stop()

    @Test fun start() {
        println("backend stand-in at " + AppRun.startBackend())
        // A blank start.user counts as absent, so the run starts signed out.
        System.getProperty("start.user")?.takeIf { it.isNotBlank() }?.let { email ->
            val users = mapOf("ava@example.com" to ("ava-pass-1" to "up_ava"))
            // A seeded email brings its own password and uuid. Any other email takes
            // start.password and start.uuid, each defaulting to empty.
            val (password, uuid) = users[email] ?: (System.getProperty("start.password", "") to System.getProperty("start.uuid", ""))
            // An explicit start.password wins, even for a seeded user.
            AppRun.signIn(email, System.getProperty("start.password") ?: password, uuid)
        }
        // A blank start.link starts from the launcher, as if no link were given.
        val activity = AppRun.launch(System.getProperty("start.link")?.takeIf { it.isNotBlank() })
        AppRun.settle()
        println("screen: " + activity.javaClass.name)
        AppRun.texts(activity).forEach { println("  " + it) }
        val png = File(System.getProperty("start.png", "target/start.png"))
        AppRun.screenshot(activity, png)
        println("picture: " + png.absolutePath)
    }
}
