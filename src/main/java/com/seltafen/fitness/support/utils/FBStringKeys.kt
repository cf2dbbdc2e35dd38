/*
 * Holds text lookup keys as compile-time string constants in one stateless object, loosely grouped
 * by screen: settings, support, groups, check-ins, plan states, profile, calorie targets and tabs.
 * Two members are format placeholders rather than keys. There are no methods, so nothing here
 * depends on call order.
 */
package com.seltafen.fitness.support.utils

/**
 * Every member is a const val, so each reference is inlined at compile time. Changing a value
 * changes the key at every use, while renaming a constant leaves the key string unchanged.
 */
object FBStringKeys {

    const val UNIT_SYSTEM = "unitSystem"
    const val TELL_FRIEND = "tellFriend"
    const val LOGOUT = "logout"
    const val RATE_APP = "rateApp"
    /**
     * Several constant names differ from their values, here supportSectionHeader and later
     * groupInfoTitle, getInTouch and noMessagesToShowError. When tracing a key, search by value as
     * well as by constant name.
     */
    const val SUPPORT = "supportSectionHeader"
    const val SUPPORT_CHANNEL = "supportChannel"
    const val GROUPS = "groupsSectionHeader"

    /**
     * These two are placeholder tokens, not keys. %@ is the object specifier of Objective-C and
     * Swift format strings, and %s is the string specifier of Kotlin and Java String.format.
     */
    const val REPLACEMENT_KEY = "%@"
    const val ANDROID_REPLACEMENT_KEY = "%s"

    const val MEASUREMENTS = "measurements"
    const val TRENDS_TAB = "trendsTab"
    const val MEASUREMENT_TARGETS = "measurementTargets"
    const val CHECK_IN_TAB_TITLE = "checkInTab"

    const val COMPLETE_ON_BOARDING = "completeOnboarding"
    const val COMPLETE_ON_BOARDING_SUB_TITLE = "completeOnboardingSubtitle"
    const val COMPLETE_ON_BOARDING_TITLE = "completeOnboardingTitle"


    const val NO_MESSAGES = "noMessages"
    const val NO_MESSAGE_IN_SUPPORT_CHANNEL = "noMessageInSupportChannel"

    const val GROUP_UNMUTE_CTA = "groupUnMuteCTA"
    const val GROUP_MUTE_CTA = "groupMuteCTA"

    /**
     * These two keys are snake_case, as is best_value, while most keys here are camelCase. String
     * comparison in Kotlin is case- and character-exact, so a key must keep its spelling as
     * written.
     */
    const val ADD_CHECK_IN_TITLE = "add_checkin_title"
    const val EDIT_CHECK_IN_TITLE = "edit_checkin_title"
    const val PLAN_PURCHASE_GET_STARTED_TITLE = "purchasePlanToGetStarted"
    const val PLAN_PURCHASE_GET_STARTED_SUB_TITLE = "purchasePlanToGetStartedSubtitle"
    const val PLAN_PER_DAY_NOT_ASSIGNED_SUBTITLE = "planPerDayNotAssignedSubtitle"

    const val REPORT = "reportMessageReport"
    const val REPORT_MESSAGE_TITLE = "reportMessageTitle"
    const val REPORT_MESSAGE_DESC = "reportMessageDescription"
    const val REPORT_SENT = "reportSent"
    const val GROUP_DETAILS = "groupInfoTitle"
    const val SEND_MESSAGE = "sendMessage"

    const val PLAN_PER_DAY_NOT_ASSIGNED = "planPerDayNotAssigned"
    const val PLAN_CANCELLED_TITLE = "planCancelledTitle"
    const val PLAN_CANCELLED_SUB_TITLE = "planCancelledSubtitle"
    const val PLAN_PAYMENT_OVERDUE_TITLE = "paymentOverdueTitle"
    /**
     * This key ends in SubTitle with a capital T, as does planExpiredSubTitle, while most subtitle
     * keys here end in Subtitle. The mix is part of the key values, so it must not be normalised.
     */
    const val PLAN_PAYMENT_OVERDUE_SUB_TITLE = "paymentOverdueSubTitle"
    const val PLAN_EXPIRES_TODAY = "expiresToday"
    const val PLAN_EXPIRES_TOMORROW = "expiresTomorrow"
    const val PLAN_EXPIRES_IN_DAYS = "expiresInDays"
    const val PLAN_EXPIRES_SUB_TITLE = "expiresInSubtitle"
    const val PLAN_NOT_AVAILABLE_SUB_TITLE = "planNotAvailableSubtitle"
    const val PLAN_NOT_AVAILABLE_TITLE = "planNotAvailableTitle"
    const val PLAN_COMPLETED_TITLE = "planCompletedTitle"
    const val PLAN_COMPLETED_SUB_TITLE = "planCompletedSubtitle"
    /**
     * The NoPacks variants sit beside their plain counterparts, here and at
     * PLAN_NO_PURCHASE_GET_STARTED, so each of these plan states has two separate keys.
     */
    const val PLAN_COMPLETED_NO_PACKS_SUB_TITLE = "planCompletedSubtitleNoPacks"
    const val PLAN_COMPLETED_ERROR_TITLE = "planCompletedErrorTitle"
    const val PLAN_EXPIRED_TITLE = "planExpiredTitle"
    const val PLAN_EXPIRED_SUB_TITLE = "planExpiredSubTitle"
    const val PLAN_NOT_ASSIGNED_TITLE = "planNotAssignedTitle"
    const val PLAN_NOT_ASSIGNED_SUB_TITLE = "planNotAssignedSubtitle"
    const val PLAN_NOT_ASSIGNED_FUTURE_TITLE = "planNotAssignedFutureTitle"
    const val PLAN_NOT_ASSIGNED_FUTURE_SUB_TITLE = "planNotAssignedFutureSubtitle"

    const val PLAN_NO_PURCHASE_GET_STARTED = "purchasePlanToGetStartedNoPacks"
    const val PLAN_NO_PURCHASE_GET_STARTED_SUBTITLE = "purchasePlanToGetStartedSubtitleNoPacks"
    const val PLAN_NO_PURCHASE_RETRY_TEXT = "getInTouch"
    const val EXPLORE_MEAL_PLANS = "exploreMealPlans"


    const val MY_PROFILE = "myProfile"
    const val ABOUT_ME = "aboutMe"
    const val ABOUT_FULL_TEXT = "aboutFullText"
    const val COMPLETE_PROFILE = "completeProfile"
    const val EXPLORE_PLANS = "explorePlans"
    const val NO_INTRO_VIDEO_PLACEHOLDER = "noIntroVideoPlaceholder"
    const val GET_RECOMMENDED_PLAN_TITLE = "getRecommendedPlanTitle"
    const val CALCULATE_TARGET_CALS = "calculateTargetCals"
    const val TARGET_CALS = "targetCals"
    const val MANAGE_SUBSCRIPTION = "manageSubscription"

    const val CONNECT_CARD_TITLE = "connectCardTitle"
    const val CONNECT_CARD_DESCRIPTION = "connectCardDescription"
    const val BEST_VALUE = "best_value"

    const val CHANGE_PASSWORD = "changePassword"
    const val PROGRESS_TAB = "progressTab"
    const val PROGRESS_TITLE = "progressTitle"

    /**
     * The key name, enterEmailAddressForDirectSignup, differs from the constant name, which refers
     * to login.
     */
    const val LOGIN_EMAIL_DESCRIPTION = "enterEmailAddressForDirectSignup"

    const val DIRECT_MESSAGE = "directMessage"

    const val TARGET_CALS_MORE_INFO_TITLE = "targetCalsMoreInfoTitle"
    const val TARGET_CALS_MORE_INFO_DESCRIPTION = "targetCalsMoreInfoDescription"
    const val TARGET_CALS_COMPLETE_PROFILE = "targetCalsCompleteProfile"
    const val EXPLORE_TITLE = "exploreTitle"
    const val EXPLORE_TAB = "exploreTab"
    const val CHAT_TITLE= "chatTitle"
    const val SWITCH_CHAT_ROOM="switchChatRooms"
    const val CHECK_IN_TITLE = "checkInTitle"
    const val HOME_TAB = "homeTab"
    /**
     * This constant is named for a chat placeholder but holds the key noMessagesToShowError. It is
     * separate from NO_MESSAGES and NO_MESSAGE_IN_SUPPORT_CHANNEL.
     */
    const val CHAT_PLACEHOLDER_TEXT = "noMessagesToShowError"
    const val CHAT_TAB = "chatTab"
    const val PROFILE_TAB = "profileTab"
}
