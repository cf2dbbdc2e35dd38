/*
 * Exercises the explore tab of Home: its sections, the see-all list, search, bookmarks and one
 * explore grid cell, on a 400dp by 2400dp screen. Before each test the backend starts,
 * Screens.freshPopup runs and the seeded user signs in, so every test begins from launch. Screens
 * the program opens are picked up with AppRun.follow, and checks read the shown texts along with
 * Backend.log lines or the favorites document in Backend.store. That document maps each explore
 * type to a list of bookmarked ids, and the bookmark tests assert on it directly.
 */
package com.seltafen.fitness.explore

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.FrameLayout
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.seltafen.fitness.AppRun
import com.seltafen.fitness.R
import com.seltafen.fitness.explore.adapter.ExploreGridMultiAdapter
import com.seltafen.fitness.explore.cell.ExploreImageCell
import com.seltafen.fitness.live.Screens
import com.seltafen.fitness.nutrition.NutritionSteps.clickInRow
import com.seltafen.fitness.nutrition.activities.FoodDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The explore tab, a collection, search and bookmarks, from Home's bottom navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ExploreTest {
    @Before fun backend() {
        AppRun.startBackend()
        Screens.freshPopup()
        AppRun.signIn("ava@example.com", "ava-pass-1", "up_ava")
    }
    @After fun stop() = AppRun.stop()

    /** Home, then the Explore tab of the bottom navigation. */
    private fun openExplore(): Activity {
        val home = AppRun.launch()
        // Setting selectedItemId selects the tab the way a tap on it would, and settle lets the
        // tab's screen show.
        home.findViewById<BottomNavigationView>(R.id.bnv_navigation).selectedItemId = R.id.launcher_explore
        AppRun.settle()
        return home
    }

    /** Ava's stored bookmarks: ids by explore type. */
    private fun favorites() = Backend.store.document("user_profiles/up_ava/app_info/favorites").get().result.data!!

    /** Types [query] into the search screen's field and presses the keyboard's search key. */
    private fun search(search: Activity, query: String) {
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor action as the keyboard's
        // search key would.
        search.findViewById<EditText>(R.id.etSearch).apply { setText(query) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppRun.settle()
    }

    private fun assertShows(activity: Activity, vararg texts: String) {
        val shown = AppRun.texts(activity)
        // Each missing text fails with the whole shown list in the message.
        texts.forEach { assertTrue("\"$it\" not in $shown", shown.contains(it)) }
    }

    @Test fun exploreTabShowsTheCoachsSections() {
        val home = openExplore()
        assertShows(home, "Workouts", "Nutrition", "Programs", "Couch to 5K", "Quick Workouts", "HIIT Express 20")
        AppRun.clickText(home, "Nutrition")
        assertShows(home, "Meal Programs", "Lean Week", "Balanced 1800")
        // The log line proves the Nutrition section was fetched from the backend with status 200.
        assertTrue(Backend.log.contains("GET /explore/demotrainer/page/nutrition -> 200"))
        clickInRow(home, "Chicken and Rice Bowl", R.id.iv_bookmark)
        // Bookmarking appends to the seeded list, so the new recipe id follows fr_oats.
        assertEquals(listOf("fr_oats", "fr_chicken_rice"), favorites()["foodrecipes"])
        AppRun.clickText(home, "Chicken and Rice Bowl")
        val recipe = AppRun.follow(home)
        assertEquals(FoodDetailActivity::class.java, recipe.javaClass)
        assertShows(recipe, "Chicken and Rice Bowl")
        // The bookmark icon on Home opens the bookmark list, whose Recipes tab must now hold the
        // new recipe.
        AppRun.click(home, R.id.ivBookmark)
        val bookmarks = AppRun.follow(home)
        AppRun.clickText(bookmarks, "Recipes")
        assertShows(bookmarks, "Chicken and Rice Bowl")
    }

    @Test fun seeAllOpensTheWholeCollection() {
        val home = openExplore()
        Screens.clickFirst(home, R.id.tv_see_more)
        val list = AppRun.follow(home)
        assertEquals(ExploreListActivity::class.java, list.javaClass)
        assertShows(list, "Strength Starter", "Couch to 5K")
    }

    /** Device language Turkish: the config's types still match ("IMAGE" lowercases to "ımage" there). */
    @Test @Config(qualifiers = "tr-w400dp-h2400dp") fun exploreShowsItsSectionsInTurkish() {
        // Guards that the Turkish qualifier really changed the default locale, or the test would
        // prove nothing.
        assertEquals("tr", java.util.Locale.getDefault().language)
        val home = openExplore()
        assertShows(home, "Programs", "Couch to 5K", "Quick Workouts", "HIIT Express 20")
        Screens.clickFirst(home, R.id.tv_see_more)
        assertShows(AppRun.follow(home), "Strength Starter", "Couch to 5K")
    }

    @Test fun searchFindsWorkoutsByName() {
        val home = openExplore()
        AppRun.click(home, R.id.ivSearch)
        val search = AppRun.follow(home)
        assertEquals(ExploreSearchActivity::class.java, search.javaClass)
        assertShows(search, "HIIT Express 20", "Morning Yoga Flow")
        search(search, "yoga")
        assertShows(search, "Morning Yoga Flow")
        // After the search, the non-matching workout must be gone from the results.
        assertFalse(AppRun.texts(search).contains("HIIT Express 20"))
        // From the Nutrition section, search opens over recipes instead of workouts.
        AppRun.clickText(home, "Nutrition")
        AppRun.click(home, R.id.ivSearch)
        val recipes = AppRun.follow(home)
        assertShows(recipes, "Chicken and Rice Bowl", "Overnight Oats")
        search(recipes, "bowl")
        assertShows(recipes, "Chicken and Rice Bowl")
        assertFalse(AppRun.texts(recipes).contains("Overnight Oats"))
    }

    /** An image-only cell shows its schedule tag and, when locked, its lock. */
    @Test fun imageCellShowsItsScheduleTagAndLock() {
        val home = AppRun.launch()
        // Builds the adapter with no items and a new fragment, so the cell is tested without
        // loading the tab.
        val adapter = ExploreGridMultiAdapter(listOf(), HomeExploreSelectProgramFragment())
        adapter.updateItems(listOf(ExploreImageCell("sch_run_5k", "schedules", schTag = "4 weeks").apply { isLockable = true; isLocked = true }))
        // The FrameLayout only serves as a parent with the activity's context for inflating the
        // cell.
        val holder = adapter.createViewHolder(FrameLayout(home), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.layoutScheduleTag).visibility)
        assertEquals("4 weeks", holder.itemView.findViewById<TextView>(R.id.tvScheduleTag).text.toString())
        // Because the cell is lockable and locked, its lock must be visible.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.ivLock).visibility)
    }

    @Test fun bookmarksListTheSavedWorkouts() {
        val home = openExplore()
        AppRun.click(home, R.id.ivBookmark)
        val favorites = AppRun.follow(home)
        assertEquals(ExploreFavoriteActivity::class.java, favorites.javaClass)
        assertShows(favorites, "HIIT Express 20")
        // The bookmark list loads the saved items in one RPC call by their ids.
        assertTrue(Backend.log.contains("POST /rpc/fetchCatalogByIds -> 200"))
        clickInRow(favorites, "HIIT Express 20", R.id.ivBookmark)
        // Removing the only workout bookmark leaves an empty workouts list, and the recipe
        // bookmark is untouched.
        assertEquals(mapOf("workouts" to emptyList<String>(), "foodrecipes" to listOf("fr_oats")), favorites())
        favorites.finish()
        AppRun.click(home, R.id.ivBookmark)
        // Reopening the list after finishing it must no longer show the removed workout.
        assertFalse(AppRun.texts(AppRun.follow(home)).contains("HIIT Express 20"))
    }
}
