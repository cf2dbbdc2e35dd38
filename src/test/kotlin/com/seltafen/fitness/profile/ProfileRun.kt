package com.seltafen.fitness.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.repository.core.BaseRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.toberemoved.DataSingletonHolder
import org.koin.core.context.KoinContextHandler
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.lang.reflect.Modifier

/** Test helpers of the profile part (on top of AppRun). */
object ProfileRun {
    /**
     * Signs in as AppRun.signIn does, plus the flag a password sign-in sets (UserPasswordFragment:
     * setPasswordBasedEmail(true)), after leaving the repositories as a new process has them.
     */
    fun signIn(email: String, password: String, userUuid: String) {
        // Runs before the sign-in so it writes through this run's Koin objects and its cached user
        // data is not dropped afterwards.
        freshProcess()
        AppRun.signIn(email, password, userUuid)
        // The app's preferences file is named after its package; mode 0 is MODE_PRIVATE.
        AppRun.app.getSharedPreferences(AppRun.app.packageName, 0).edit().putBoolean("user_email_password_based", true).apply()
    }

    /**
     * The app's singletons (Kotlin objects) resolve their Koin objects (preferences, database, ...)
     * once; in a test JVM they outlive the App of an earlier test and would keep its signed-in user.
     * Points what they resolved at this run's Koin objects and drops the user data cached for
     * onboarding, as a new process has them.
     */
    fun freshProcess() {
        val koin = KoinContextHandler.get()
        // The directory holding the compiled repository/core classes. File(URI) accepts only file:
        // URIs, so this throws when the classes come from a jar; "!!" fails when the class file is
        // not found.
        val core = File(BaseRepository::class.java.classLoader.getResource("com/seltafen/repository/core/BaseRepository.class")!!.toURI()).parentFile
        // Turns class files into class names, e.g. "UserRepository.class" ->
        // "com.seltafen.repository.core.UserRepository". Nested classes
        // ("...Repository$Companion") don't end in "Repository" and are dropped.
        val names = core.listFiles().orEmpty().map { "com.seltafen.repository.core." + it.name.removeSuffix(".class") }.filter { it.endsWith("Repository") } + singletons
        // Only Kotlin objects have a static INSTANCE field; names that fail to load or lack it are
        // skipped.
        names.mapNotNull { runCatching { Class.forName(it).getField("INSTANCE").get(null) }.getOrNull() }.forEach { obj ->
            var c: Class<*>? = obj.javaClass
            // Walks up the superclasses, since a delegate declared in a base class is a private
            // field of that class only.
            while (c != null && c != Any::class.java) {
                // A "by lazy" property is kept in a field named "<property>$delegate"; in an
                // object it may be static, hence the null receiver below.
                c.declaredFields.filter { it.name.endsWith("\$delegate") && Lazy::class.java.isAssignableFrom(it.type) }.forEach { f ->
                    f.isAccessible = true
                    val lazy = f.get(if (Modifier.isStatic(f.modifiers)) null else obj) as Lazy<*>
                    // A lazy not read yet resolves from the current Koin on first use, so it is
                    // left alone.
                    if (!lazy.isInitialized()) return@forEach
                    // For property "foo" this is "getFoo". Its declared return type is tried
                    // before the value's runtime class, since Koin may be keyed by the interface.
                    val getter = c!!.declaredMethods.firstOrNull { it.parameterCount == 0 && it.name == "get" + f.name.removeSuffix("\$delegate").replaceFirstChar { ch -> ch.uppercase() } }
                    // When Koin holds neither type, the old value stays.
                    val fresh = listOfNotNull(getter?.returnType, lazy.value?.javaClass).firstNotNullOfOrNull { koin.getOrNull<Any>(it.kotlin, null, null) } ?: return@forEach
                    // Overwrites the Lazy's cached value in place. This needs the Lazy
                    // implementation to keep it in a field named "_value"; if it doesn't,
                    // NoSuchFieldException fails the test.
                    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, fresh)
                }
                c = c.superclass
            }
        }
        UserRepository.removeAllObservers()
        DataSingletonHolder.getInstance().clearData()
    }

    /** The app's objects outside repository/core that inject Koin objects. */
    private val singletons = listOf("com.seltafen.repository.util.FirestoreUtils", "com.seltafen.repository.util.AnalyticsUtils",
        "com.seltafen.repository.hubspot.HubSpotManager", "com.seltafen.repository.fitbit.FitBitApiManager",
        "com.seltafen.fitness.modules.profile.utils.UserProfileUtils", "com.seltafen.fitness.modules.checkin.utils.CheckInUtils",
        "com.seltafen.fitness.modules.progress.ProgressUtils", "com.seltafen.fitness.modules.chat.legacy.utils.ChatUtils",
        "com.seltafen.fitness.upload.ImageUploadUtils", "com.seltafen.fitness.support.helper.DateHelper",
        "com.seltafen.fitness.support.utils.FileUtils", "com.seltafen.fitness.support.utils.ImageReferenceUtils",
        "com.seltafen.fitness.support.utils.DeviceUtil", "com.seltafen.fitness.support.utils.ViewUtils",
        "com.seltafen.fitness.support.utils.NotificationUtils", "com.seltafen.fitness.utils.deeplink.DeepLinkNavigator")

    /** Scrolls the lists on the screen until a view reading [text] is shown, then clicks it (AppRun.clickText). */
    fun clickRow(activity: Activity, text: String) {
        // At most 30 turns of 100 px each, about 3000 px per list. After that, AppRun.clickText
        // runs anyway and reports the missing text.
        repeat(30) {
            if (AppRun.texts(activity).contains(text)) return AppRun.clickText(activity, text)
            // Ends only this turn: once nothing scrolls, the remaining turns just look again.
            if (!scroll(activity)) return@repeat
        }
        AppRun.clickText(activity, text)
    }

    /** The texts of the screen, its lists scrolled through to their ends. */
    fun allTexts(activity: Activity): Set<String> {
        val texts = AppRun.texts(activity).toMutableSet()
        // A RecyclerView holds only the rows in view, so texts are gathered at every scroll step
        // until no list can move further down.
        while (scroll(activity)) texts += AppRun.texts(activity)
        return texts
    }

    /** Scrolls the shown lists down a little; false when none moved. */
    private fun scroll(activity: Activity): Boolean {
        // Every list that can still move down is scrolled; true when at least one was.
        val moved = lists(activity.window.decorView).filter { it.canScrollVertically(1) }.onEach { it.scrollBy(0, 100) }.isNotEmpty()
        AppRun.settle(1)
        return moved
    }

    /** Sets [text] into [field] one key at a time, as typing does (some fields only take single-key edits). */
    fun type(field: EditText, text: String) {
        // Cleared first so the appends build exactly [text].
        field.setText("")
        text.forEach { field.append(it.toString()) }
    }

    /** The shown view with [id] (the activity may hold hidden ones with the same id). */
    fun shown(activity: Activity, id: Int): View = find(activity.window.decorView) { it.id == id && it.isShown } ?: error("no shown view ${activity.resources.getResourceName(id)}")

    /**
     * Hidden subtrees are skipped, and a shown RecyclerView is not searched for nested lists.
     */
    private fun lists(view: View): List<RecyclerView> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown dialog's view that reads [text] (or the nearest clickable view holding it) is clicked. */
    fun clickInDialog(text: String) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        var target = find(root) { it is TextView && it.text.toString() == text } ?: error("no \"$text\" in the dialog")
        // Climbs to the nearest clickable ancestor. At the decor view the parent is no longer a
        // View, so the root is clicked even when not clickable.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        AppRun.settle()
    }

    /**
     * Depth first: the view itself, then its children in order; the first match wins.
     */
    fun find(view: View, test: (View) -> Boolean): View? = if (test(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    /** Ava (onboarded, active plan) on Home's profile tab. */
    fun avaProfileTab(): Activity {
        // ProfileRun.signIn, not AppRun.signIn, so singletons left from earlier tests don't keep
        // their user.
        signIn("ava@example.com", "ava-pass-1", "up_ava")
        val home = AppRun.launch()
        AppRun.click(home, R.id.launcher_profile)
        return home
    }
}
