/*
 * Wraps a Trainer record and answers the app's questions about that trainer: where its remote
 * documents live, which features are switched on, and which strings and colors to use. Paths are
 * built by appending subcollection names and document ids to remotePath. Feature checks read
 * trainer fields and treat a missing value as off, except where a getter supplies its own default.
 * Color getters fall back to the app config from ConfigRepository. The explore checks combine the
 * trainer's explore_config with a staff id taken from the current user in UserRepository.
 */
package com.seltafen.repository.components

import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.Trainer

import java.util.Locale

import org.json.JSONObject

class TrainerWrap(
    private val _id: String,
    private val _path: String,
    val trainer: Trainer
) : Wrap {
    /**
     * String tables keyed "strings_config" and "strings_config_<language>"; getString returns null
     * while this stays unassigned.
     */
    var appConfigHash: HashMap<String, Any>? = null
    override val id: String get() = _id
    override val remotePath: String get() = _path

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return trainer
    }

    enum class SubCollections(val value: String) {
        EXERCISES("exercises"),
        FOODRECIPES("foodRecipes"),
        MEALS("meals"),
        PACKS("packs"),
        BOOKING("bookings"),
        QUESTIONNAIRE("questionnaire"),
        SCHEDULES("schedules"),
        WORKOUTS("workouts"),
        PAGE("page"),
        EXPLORE("explore")
    }

    /**
     * Paths are joined with "/", e.g. a remotePath of "trainers/t1" with EXERCISES gives
     * "trainers/t1/exercises", and documentOfCollection(EXERCISES, "e9") gives
     * "trainers/t1/exercises/e9".
     */
    fun subCollection(sc: SubCollections) = remotePath + "/" + sc.value
    fun documentOfCollection(sc: SubCollections, id: String) = subCollection(sc) + "/" + id
    /**
     * Points at the templates subcollection nested under the layout document of the page
     * subcollection.
     */
    fun getHomeTemplatePath() = documentOfCollection(
        SubCollections.PAGE,
        PageWrap.StaticDocument.LAYOUT.value
    ) + "/" + PageWrap.SubCollections.TEMPLATES.value

    /** This will provide strings from app config, checking language first and then default */
    fun getString(id: String): String? {

        //Get from language
        val lang = Locale.getDefault().language
        // The language code comes from the default locale, so "fr" selects "strings_config_fr"; an
        // id missing from that table falls through to the default table below.
        val langStringConfig = appConfigHash?.get("strings_config_$lang") as? HashMap<String, String>
        val stringConfig = appConfigHash?.get("strings_config") as? HashMap<String, String>

        if (langStringConfig != null) {
            val str = langStringConfig[id]
            if (str != null) {
                return str
            }
        }
        return stringConfig?.get(id)
    }

    fun termsAndConditionsPath() = documentOfCollection(
        SubCollections.PAGE,
        PageWrap.StaticDocument.TERMS_CONDITIONS.value
    )

    fun privacyPolicy() =
        documentOfCollection(
            SubCollections.PAGE,
            PageWrap.StaticDocument.PRIVACY_POLICY.value
        )

    fun settings() =
        documentOfCollection(SubCollections.PAGE, PageWrap.StaticDocument.SETTINGS.value)


    /**
     * Returns true only when neither the common nor the trial contract flag is true and an Android
     * package is set, so a trial app returns false whatever its package.
     */
    fun isWhiteLabeled(): Boolean {
        // App is considered non-white labeled if contract common or trial is true.
        val isCommonApp = (trainer?.contract?.common == true)
        val isTrialApp = trainer?.contract?.trial == true

        return if (!isTrialApp && !isCommonApp) {
            !trainer?.app?.androidPackage.isNullOrEmpty()
        } else {
            false
        }
    }

    fun isTncCheckEnable(): Boolean {
        return trainer.features?.tnc_check == true
    }

    fun isPlanStickyNotificationEnable(): Boolean {
        return trainer.features?.show_plan_sticky_notif == true
    }

    fun isManageSubscriptionEnabled(): Boolean {
        return trainer.features?.manage_sub == true
    }

    /**
     * Defaults to true when the flag or the features block is absent, unlike the other feature
     * checks.
     */
    fun showWearableConnectPopup(): Boolean {
        return trainer.features?.wearable_connect_popup ?: true
    }

    /**
     * Defaults to a threshold of 1 when the workout config does not set one.
     */
    fun getWearableConnectPopupThreshold(): Int {
        return trainer.workoutConfig?.wearable_connect_threshold ?: 1
    }


    fun isScheduleWeekCombineEnabled(): Boolean {
        return trainer.explore_settings?.sch_combine_weeks == true
    }

    fun isScheduleDayTagEnabled(): Boolean {
        return trainer.explore_settings?.shows_day_tag == true
    }

    fun isScheduleDayTagContinuous(): Boolean {
        return trainer.explore_settings?.cont_day_count == true
    }

    fun overrideAppLogo(): Boolean {
        return trainer.appConfig?.logoPlaceholder == true
    }

    fun showHomeWorkoutCard(): Boolean {
        return trainer.explore_settings?.wo_select == true
    }

    fun showHomeScheduleCard(): Boolean {
        return trainer.explore_settings?.sc_select == true
    }

    fun showsNextScheduleInfo(): Boolean {
        return trainer.explore_settings?.next_sc_info  == true
    }


    /**
     * The trainer's theme color wins; otherwise the app config's value is used, and null results
     * only when both are absent.
     */
    fun getHomeTintColor(): String? {
        return trainer.colorTheme?.colors?.ppHomeTint ?: ConfigRepository.getAppConfig()?.getHomeTintColor()
    }

    fun getBgAccent(): String? {
        return trainer.colorTheme?.colors?.bgAccent ?: ConfigRepository.getAppConfig()?.getBgAccent()
    }

    fun getAffirmAccent(): String? {
        return trainer.colorTheme?.colors?.affirm_accent ?: ConfigRepository.getAppConfig()?.getAffirmAccent()
    }

    fun getPillBtnAccent(): String? {
        return trainer.colorTheme?.colors?.pillBtnAccent ?: ConfigRepository.getAppConfig()?.getPillBtnAccent()
    }

    fun getBestValueColor(): String? {
        return trainer.colorTheme?.colors?.bestValue ?: ConfigRepository.getAppConfig()?.getBestValueColor()
    }

    /**
     * Looks up the staff member's entry first and then the "anystaff" entry. The color is
     * normalised to a single leading "#", so "ff0000" and "#ff0000" both give "#ff0000". Returns
     * null when neither entry exists or the entry is not a map.
     */
    fun getChatAuthorColor(staffId: String): Triple<String?, String?, Boolean?>? {
        val authorConfig =
            trainer.appConfig?.spclAuthors?.get(staffId) ?: trainer.appConfig?.spclAuthors?.get(
                "anystaff")
        authorConfig?.let {
            if (authorConfig is HashMap<*, *>) {
                val config = authorConfig as HashMap<String, Any>

                val colorHex =  config["color"] as? String
                return Triple(
                    "#"+colorHex?.replace("#",""),
                    config["label"] as? String,
                    config["border"] as? Boolean)
            }
        }

        return null
    }

    /**
     * The first element of the current user's explore API queries serves as the staff id for
     * enabledWithPack; a missing key returns false.
     */
    fun isExploreBookmarkEnabled(key: String): Boolean {
        val staffId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
        trainer?.explore_config?.get(key)?.let {
            if (it.enabledWithPack(staffId))
                return true
        }
        return false
    }

    /**
     * Checks workout, then nutrition, then resources, and stops at the first tab that is enabled
     * for the staff id.
     */
    fun isExploreEnabled(): Boolean {
        // Explore is enabled if any of the section is enabled
        val staffId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
        trainer?.explore_config?.get(ExploreTabType.WORKOUT.value)?.let {
            if (it.enabledWithPack(staffId))
                return true
        }

        trainer?.explore_config?.get(ExploreTabType.NUTRITION.value)?.let {
            if (it.enabledWithPack(staffId))
                return true
        }

        trainer?.explore_config?.get(ExploreTabType.RESOURCES.value)?.let {
            if (it.enabledWithPack(staffId))
                return true
        }

        return false
    }

    fun isWorkoutOffsetScheduleEnabled(): Boolean {
        return trainer.explore_settings?.wo_schedule_offset ?: false
    }

    fun isMealOffsetScheduleEnabled(): Boolean {
        return trainer.explore_settings?.meal_schedule_offset ?: false
    }

    fun isExploreNutritionEnabled(): Boolean {
        val staffId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first

        trainer?.explore_config?.get(ExploreTabType.NUTRITION.value)?.let {
            if (it.enabledWithPack(staffId))
                return true
        }

        return false
    }

    /**
     * Returns the resources config itself rather than a flag, and only when in_profile is true and
     * isConfigEnabledForPack passes for the current staff id.
     */
    fun isResourceEnabledForProfile(): ExploreConfig? {

        val config = trainer.explore_config?.get(ExploreTabType.RESOURCES.value)

        val staffId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first

        return if (config?.in_profile == true && config.isConfigEnabledForPack(staffId)) {
            config
        } else {
            null
        }
    }
}
