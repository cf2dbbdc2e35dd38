/*
 * Wraps a User record with its remote path and id, and derives plan status, explore access and
 * settings from it. Path helpers build sub-collection and document paths by appending segments to
 * remotePath. planState drives isExploreLocked and showExplorePurchase, and falls back to
 * checkInGraceStatus, which reads the active plan and the trainer from their repositories. The
 * explore and config getters prefer the user's overrides and otherwise ask the trainer from
 * TrainerRepository. Pack ids for the explore checks come from the current user in UserRepository,
 * not from this wrap's user.
 */
package com.seltafen.repository.components

import android.text.TextUtils
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.PlanRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.ExploreTabType
import com.seltafen.repository.data.ExploreConfig
import com.seltafen.repository.data.CalConfig
import com.seltafen.repository.data.PlanState
import com.seltafen.repository.data.User
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.data.pageableDuration
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import org.json.JSONObject

class UserWrap(private val _path: String, private val _id: String, val user: User) : Wrap {
    /**
     * Segment names appended under the user's remote path. For example, remotePath "users/u1" with
     * PLANS gives "users/u1/plans".
     */
    enum class SubCollections(val value: String) {
        ORDERS("order"),
        CHECK_INS("checkins"),
        DAYWISE("daywise"),
        MESSAGES("messages"),
        MISC("misc"),
        PCTOKENS("pctokens"),
        FOOD_ITEMS("foodItems"),
        APP_INFO("app_info"),
        PLANS("plans")
    }

    override fun toJSON(): JSONObject {
        TODO("Not yet implemented")
    }

    override fun toHashMap(): HashMap<String, Any> {
        TODO("Not yet implemented")
    }

    override fun toDataObject(): Any {
        return user
    }

    override val remotePath: String
        get() = _path

    override val id: String
        get() = _id

    /**
     * An empty aplan counts as no plan here, the same as null.
     */
    fun hasActivePlan(): Boolean {
        return !TextUtils.isEmpty(user.aplan)
    }

    fun subCollection(sc: SubCollections): String {
        return this.remotePath + "/" + sc.value
    }

    /**
     * For example, PLANS and id "p9" under "users/u1" give "users/u1/plans/p9".
     */
    fun documentOfCollection(sc: SubCollections, id: String): String {
        return subCollection(sc) + "/" + id
    }

    /**
     * Only null is checked, so an empty aplan still yields a path that ends in "plans/".
     */
    fun activePlanReference(): String? {
        return if (user.aplan != null) documentOfCollection(
            SubCollections.PLANS,
            user.aplan!!
        ) else null
    }

    fun getUnitSystemName(): String {
        // Falls back to "Metric" when unitSystem is null, the unit config is missing, or
        // displayName gives null.
        return user.unitSystem?.let { ConfigRepository.getUnitConfig()?.displayName(it) }
            ?: "Metric"
    }

    fun shouldUpsell(): Boolean {
        // Upsell needs the flag to be exactly true and no active plan, where an empty aplan counts
        // as none.
        return ((user.upsell == true) && (user.aplan == null || user.aplan?.isEmpty() == true))
    }

    fun isOnboardingComplete(): Boolean {
        return user.isOnboardingComplete
    }

    /**
     * Returns null when the user has no aplan or no current_plan_status. Any status other than
     * Activated or Expired, Inactive included, becomes ShouldPurchase (or InGrace) only when there
     * is neither a current purchase nor an assigned plan, and Inactive otherwise.
     */
    fun planState(): PlanState? {
        return user.aplan?.let {
            user.current_plan_status?.let { state ->
                return when {
                    user.current_plan_status == PlanState.Activated.value -> {
                        PlanState.Activated
                    }
                    state == PlanState.Expired.value -> {
                        checkInGraceStatus(PlanState.Expired)
                    }
                    else -> {
                        if (user.currPurchase == null && user.plan_assign == null) {
                            checkInGraceStatus(PlanState.ShouldPurchase)
                        } else {
                            PlanState.Inactive
                        }
                    }
                }
            }
        }
    }

    /**
     * A status that matches none of the three known values is treated as INACTIVE.
     */
    fun userType(): UserStateType {
        val isInactive = user.current_plan_status == PlanState.Inactive.value
        val isExpired = user.current_plan_status == PlanState.Expired.value
        val isActive = user.current_plan_status == PlanState.Activated.value
        val type = when {
            isInactive -> {
                UserStateType.INACTIVE
            }
            isExpired -> {
                UserStateType.EXPIRED
            }
            isActive -> {
                UserStateType.ACTIVE
            }
            else -> {
                UserStateType.INACTIVE
            }
        }

        // A missing aplan overrides any status, so such a user is always a LEAD.
        return if (user.aplan == null) UserStateType.LEAD else type

    }

    // Second value is 0 when the pack comes from the current purchase, 1 when from the assigned plan
    fun getExploreApiQueries(): Pair<String?, Int?> {
        // Reads the user from UserRepository rather than this wrap. For example, purchase pack "A"
        // with assigned pack "B" gives ("A", 0), only "B" gives ("B", 1), and neither gives (null,
        // null).
        val currPurchase = UserRepository.getCurrentUser()?.user?.currPurchase?.pack?.pack_id
        val planAssign = UserRepository.getCurrentUser()?.user?.plan_assign?.pack?.pack_id
        val split = if (currPurchase != null || planAssign != null) {
            if (currPurchase != null) {
                0
            } else {
                1
            }
        } else null
        return Pair(currPurchase ?: planAssign, split)

    }

    // The plan stays in grace until its pageable duration plus the trainer's grace period has passed
    private fun checkInGraceStatus(defaultStatus: PlanState): PlanState {
        // With no active plan the default status is returned unchanged.
        return PlanRepository.getActivePlan()?.let {
            val currentDate =
                SimpleDateFormat("yyyyMMdd").format(Date())
            val gracePeriod =
                TrainerRepository.getTrainer()?.trainer?.appConfig?.planGracePeriod ?: 0
            val dayToAdd = it.plan.pageableDuration() + gracePeriod
            // The active plan must have a startDate here. For example, a pageable duration of 28
            // days and a grace period of 3 put the end 31 days after the start.
            val graceEndDate = DateHelper.addDays(it.plan.startDate!!, dayToAdd)
            // A grace period of zero or less never gives InGrace, whatever the dates.
            if (gracePeriod > 0 && graceEndDate.time > DateHelper.getDate(
                    currentDate,
                    "yyyyMMdd"
                ).time
            ) PlanState.InGrace else defaultStatus
        } ?: defaultStatus
    }

    fun isExploreLocked(): Boolean {
        val planState = planState()
        // A null plan state also counts as locked.
        return planState != PlanState.Activated
    }

    fun showExplorePurchase(): Boolean {
        val planState = planState()
        // Returns true for Expired, ShouldPurchase, InGrace and a null state.
        return !(planState == PlanState.Activated || planState == PlanState.Inactive)
    }

    fun isExploreBookmarkEnabled(key: String): Boolean? {
        val currentPurchasedPack = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
        // The inner return exits the method, so the trainer is asked only when the user has no
        // override for this key.
        return user.overrides?.exploreConfig?.get(key)?.let {
            return it.enabledWithPack(currentPurchasedPack)
        } ?: TrainerRepository.getTrainer()?.isExploreBookmarkEnabled(key)

    }

    fun isExploreEnabled(): Boolean? {
        // If any one of the three tab overrides exists, the user's overrides decide the result and
        // the trainer is not asked.
        val tabs = user.overrides?.exploreConfig?.get(ExploreTabType.WORKOUT.value) ?: user.overrides?.exploreConfig?.get(ExploreTabType.NUTRITION.value)
        ?: user.overrides?.exploreConfig?.get(ExploreTabType.RESOURCES.value)
        return tabs?.let {
            val packId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
            val workOutEnabled = user.overrides?.exploreConfig?.get(ExploreTabType.WORKOUT.value)?.enabledWithPack(packId)==true
            val nutritionEnabled = user.overrides?.exploreConfig?.get(ExploreTabType.NUTRITION.value)?.enabledWithPack(packId)==true
            val resourceEnabled = user.overrides?.exploreConfig?.get(ExploreTabType.RESOURCES.value)?.enabledWithPack(packId)==true
            // A tab without an override counts as disabled in this OR.
            workOutEnabled || nutritionEnabled || resourceEnabled
        } ?: TrainerRepository.getTrainer()?.isExploreEnabled()
    }

    fun isExploreNutritionEnabled(): Boolean? {
        val nutritions = user.overrides?.exploreConfig?.get(ExploreTabType.NUTRITION.value)
        return nutritions?.let {
            val packId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
            // Returns directly, so with a nutrition override present the trainer setting is never
            // used.
            return user.overrides?.exploreConfig?.get(ExploreTabType.NUTRITION.value)?.enabledWithPack(packId) == true
        } ?: TrainerRepository.getTrainer()?.isExploreNutritionEnabled()
    }

    fun isResourceEnabledForProfile(): ExploreConfig? {
        val workouts = user.overrides?.exploreConfig?.get(ExploreTabType.RESOURCES.value)
        return workouts?.let {
            val packId = UserRepository.getCurrentUser()?.getExploreApiQueries()?.first
            // With an override present, a config that is not in_profile or not enabled for the
            // pack gives null, and the trainer is not consulted.
            return if (it.in_profile == true && it.isConfigEnabledForPack(packId))
                it else null
        } ?: TrainerRepository.getTrainer()?.isResourceEnabledForProfile()
    }

    fun showWearableConnectPopup(): Boolean {
        // Only an explicit false hides the popup; null shows it.
        return user.remind_wearable_connect != false
    }

    fun getExploreConfig(): HashMap<String, ExploreConfig>? {
        // The user's override map replaces the trainer's map as a whole; the two are not merged
        // per key.
        return user.overrides?.exploreConfig ?: TrainerRepository.getTrainer()?.trainer?.explore_config
    }

    fun getCalConfig(): CalConfig? {
        return user.overrides?.calConfig ?: TrainerRepository.getTrainer()?.trainer?.calConfig
    }

    fun getDmIsSupportChannel(): Boolean? {
        return user.overrides?.dm_is_support_channel ?:
                TrainerRepository.getTrainer()?.trainer?.chatConfig?.dm_is_support_channel
    }

}
