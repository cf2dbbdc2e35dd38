/*
 * Drives an introductory home screen by assembling one sorted list of cells in `cellLD` from the
 * first home template, trainer settings, explore programs, plan packs and the user's bookings.
 * `getCells` stores the template in `templatesWrap` and runs `makeCells`, which rebuilds the whole
 * list. `getBookings`, `userName`, `packsObserver` and `VimeoObserver` then patch that same list
 * as their data arrives. `fetchIntroPrograms` fills `exploreDataItem`, which `makeCells` reads, so
 * the programs rail only appears once a rebuild runs after that fetch succeeds. The FAQ,
 * testimonial and transformation lists and the video read-more pair are built from `templatesWrap`
 * on request, and they stay empty until a template has arrived.
 */
package com.seltafen.fitness.intro

import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.seltafen.fitness.R
import com.seltafen.fitness.extension.keyToString
import com.seltafen.fitness.modules.home.cell.homeActivity.SessionHomeCell
import com.seltafen.fitness.modules.profile.utils.DurationType
import com.seltafen.fitness.modules.purchase.viewmodel.PlanPurchaseViewModel
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.extension.CalendarExtension.addField
import com.seltafen.fitness.support.extension.CalendarExtension.setField
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.OrderedCell
import com.seltafen.fitness.utils.ExploreUtil
import com.seltafen.repository.api.repository.HomeExploreRepository
import com.seltafen.repository.api.repository.PaymentRepository
import com.seltafen.repository.components.BookingWrap
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.components.TemplatesWrap
import com.seltafen.repository.core.BookingRepository
import com.seltafen.repository.core.ConfigRepository
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.TemplatesRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.BookingStatus
import com.seltafen.repository.data.ExploreDataItem
import com.seltafen.repository.data.HomeRail
import com.seltafen.repository.data.UserStateType
import com.seltafen.repository.data.vimeo.VimeoConfig
import com.seltafen.repository.model.explorehome.ExploreProgramListResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.launch
import timber.log.Timber
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeoutException

/**
 * Extends `PlanPurchaseViewModel`, which supplies `loader` and `prepareList` used below, and
 * `launch` runs on this view model as the coroutine scope.
 */
class IntroViewModel(
    app: Application,
    private val preference: AppPreference,
    private val paymentRepository: PaymentRepository,
    val exploreRepository: HomeExploreRepository
) : PlanPurchaseViewModel(app, preference, paymentRepository) {

    /**
     * The single list behind every list returned by `getCells` and `getBookings`; `makeCells`
     * replaces it wholesale, while the observers and session code copy it, edit the copy and store
     * it back.
     */
    private val cellLD = MutableLiveData<List<OrderedCell>>()
    val userNameLD = MutableLiveData<String>()
    /**
     * Gains one Vimeo config source per rebuild that lacks a cached link; since a
     * `MediatorLiveData` only watches its sources while it is itself observed, `vimeoObserver`
     * runs only if the UI observes this mediator.
     */
    val vimeoMediator = MediatorLiveData<Resource<VimeoConfig>>()
    /**
     * Gains the pack list source during `makeCells`; as with `vimeoMediator`, `packsObserver` only
     * fires while this mediator has an active observer.
     */
    val packsMediator = MediatorLiveData<Resource<List<PackWrap>>>()
    /**
     * Copied into every `SessionHomeCell`, so it must be set before bookings emit or those cells
     * get 0.
     */
    var screenWidth = 0

    /**
     * First template from the last successful home-templates emission; null until then, in which
     * case every builder below yields an empty list.
     */
    internal var templatesWrap: TemplatesWrap? = null
    /**
     * Cached explore result; a non-null value makes `fetchIntroPrograms` skip the network, and
     * `makeCells` reads its items for the programs rail.
     */
    var exploreDataItem: ExploreDataItem? = null

    /**
     * Shows the loader, obtains a Firebase ID token without forcing a refresh and passes it to the
     * private overload; with a cached result it only hides the loader.
     */
    fun fetchIntroPrograms() {
        if (exploreDataItem != null) {
            loader.postValue(Event(false))
        } else {
            loader.postValue(Event(true))
            FirebaseAuth.getInstance().currentUser?.run {
                this.getIdToken(false)?.addOnSuccessListener {
                    // Runs only when the token result carries a token.
                    it.token?.let { token -> fetchIntroPrograms(token) }
                }?.addOnFailureListener {
                    loader.postValue(Event(false))
                }
            }
        }
    }

    /**
     * Requests the program list, turns the HTTP outcome into a `Result` and stores the data only
     * on success; the cells are not rebuilt here, so the rail shows up on the next `makeCells`.
     */
    private fun fetchIntroPrograms(accessToken: String) {
        launch {
            // With no current user the request is made as a LEAD with both extra query values
            // null.
            val userType = UserRepository.getCurrentUser()?.userType() ?: UserStateType.LEAD
            val exploreApiQueries = UserRepository.getCurrentUser()?.getExploreApiQueries() ?: Pair(null, null)
            val exploreReq = exploreRepository.getScheduleProgramList(
                    accessToken,
                    preference.getTrainerId(),
                    userType.value, exploreApiQueries.first, exploreApiQueries.second
            )

            // Non-2xx responses become `Result.Failure` with a `RequestException`, and thrown
            // exceptions become `Result.Failure(e)`; neither path throws out of the coroutine.
            val result: Result<ExploreProgramListResponse?> = try {
                val response = exploreReq.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    val errorBody = response.errorBody()
                    var errorBodyString: String? = null

                    errorBody?.run {
                        // The body source is read once into a string, and all three parse attempts
                        // below reuse it.
                        errorBodyString = this.source()?.readUtf8()
                    }
                    Timber.e(errorBodyString)

                    // The same error string is tried against three formats in turn; each attempt
                    // swallows its own parse errors, so a format that doesn't match just leaves
                    // its value null.
                    val moshi = Moshi.Builder().build()
                    val defaultResponseAdapter: JsonAdapter<DefaultErrorResponse> =
                            moshi.adapter(DefaultErrorResponse::class.java)

                    var defaultError: String? = null
                    var dynamicErrorString: String? = null

                    try {
                        defaultError = defaultResponseAdapter.fromJson(errorBodyString)?.message
                    } catch (e: Exception) {
                    }

                    val dynamicResponseAdapter: JsonAdapter<DynamicErrorResponse> =
                            moshi.adapter(DynamicErrorResponse::class.java)
                    try {
                        // Joins every message from all fields into one string, e.g. errors
                        // {"email":["taken"],"name":["blank"]} gives "taken, blank"; a null parse
                        // throws at `!!` inside the try and leaves this null.
                        dynamicErrorString = dynamicResponseAdapter
                                .fromJson(errorBodyString)!!
                                .errors
                                .values.flatten()
                                .joinToString(", ")
                    } catch (e: Exception) {
                    }

                    val jsonApiErrorAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonAipErrorResponse: JsonApiErrorResponse? = try {
                        jsonApiErrorAdapter.fromJson(errorBodyString)
                    } catch (e: Exception) {
                        null
                    }

                    // A JSON:API error list takes priority; each entry maps its source parameter
                    // (empty when absent) to its capitalized detail, and for duplicate parameters
                    // `toMap` keeps the last one.
                    val errorList = jsonAipErrorResponse?.errorList
                    if (errorList != null) {
                        Result.Failure(
                                RequestException(
                                        response.code(),
                                        errorList.map {
                                            it.source?.parameter.orEmpty() to it.detail.capitalize()
                                        }.toMap()
                                )
                        )
                    } else {
                        // Otherwise a single entry under the empty key carries the default
                        // message, or the joined dynamic errors, or an empty string.
                        Result.Failure(
                                RequestException(
                                        response.code(),
                                        mapOf(
                                                "" to if (defaultError != null) defaultError!! else if (dynamicErrorString != null) dynamicErrorString!! else ""
                                        )
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connectivity and timeout exceptions are still turned into failures but are not
                // logged.
                if (
                    e !is UnknownHostException &&
                    e !is SocketException &&
                    e !is SocketTimeoutException &&
                    e !is TimeoutException &&
                    e !is ConnectException
                ) {
                    Timber.tag("Network Request")
                            .e(e)
                }
                Result.Failure(e)
            }
            // Both outcomes hide the loader; a failure is discarded, and a success with a null
            // body leaves `exploreDataItem` null so the next call fetches again.
            if (result is Result.Success) {
                loader.postValue(Event(false))
                exploreDataItem = result.body?.data

            } else if (result is Result.Failure) {
                loader.postValue(Event(false))
            }
        }
    }

    /**
     * Each call makes a new switchMap over the home templates; every successful emission stores
     * the first template and rebuilds the cells, and the mapped result is always `cellLD`, so
     * later patches to it reach the same observer.
     */
    fun getCells(): LiveData<List<OrderedCell>> {

        // Failed or empty emissions skip the rebuild but still switch to `cellLD`, which keeps
        // showing its last list.
        return Transformations.switchMap(TemplatesRepository.getHomeTemplates()) {
            if (it.isSuccessful) {
                it.data()?.run {
                    templatesWrap = this.firstOrNull()
                    makeCells()
                }
            }
            cellLD
        }
    }

    /**
     * Returns null when the repository gives no bookings source; otherwise each successful
     * emission replaces the session cells inside `cellLD`.
     */
    fun getBookings(): LiveData<List<OrderedCell>>? {
        return BookingRepository.getCurrentUserBookings()?.let {

            Transformations.switchMap(it) {
                if (it.isSuccessful) {
                    it.data()?.let { addLiveSessionCell(it) }
                }
                cellLD
            }

        }
    }

    /**
     * One shared observer instance is added for every Vimeo source, so every config result updates
     * the same first video cell.
     */
    val vimeoObserver = VimeoObserver()

    val faqCells = MutableLiveData<List<Cell>>()
    /**
     * Uses only the first FAQ layout, and only its items that are enabled and have both a question
     * and an answer; the list is posted, so `faqCells.value` updates asynchronously.
     */
    fun faqCells() {
        faqCells.postValue(mutableListOf<Cell>().apply {
            templatesWrap?.template?.templateLayouts
                    ?.firstOrNull { it.type == IntroType.FAQ.vlue }
                    ?.templateItems?.forEach {
                        if (it.enabled == true && !it.question.isNullOrEmpty() && !it.answer.isNullOrEmpty()) {
                            add(FAQItemCell(it.question, it.answer, false))
                        }
                    }
        })
    }


    val updateCellIndex = MutableLiveData<Int>()

    fun updateFaqItem(cell: Cell) {
        // Posts the cell's index in the current FAQ list: -1 when absent and null when no list has
        // been set yet, for example right after `faqCells()` posted a list that hasn't been
        // applied.
        updateCellIndex.postValue(faqCells.value?.indexOf(cell))
    }

    /**
     * Only stored and returned for the UI; nothing in this view model reads it.
     */
    private var selectedTestimonialItem: TestimonialItemCell? = null

    /**
     * Builds a cell for each enabled item of the first testimonials layout; `makeCells` and
     * `testimonialCells` both call it, so each call creates new cell instances.
     */
    private fun buildTestimonialCells(): List<Cell> {
        return mutableListOf<Cell>().apply {
            templatesWrap?.template?.templateLayouts
                    ?.firstOrNull { it.type == IntroType.TESTIMONIALS.vlue }
                    ?.templateItems?.forEach {
                        if (it.enabled == true) {
                            add(
                                    TestimonialItemCell(
                                            it.testimonial,
                                            it.userProfile?.url,
                                            it.user_name,
                                            it.instagramHandle,
                                            it.userTitle
                                    )
                            )
                        }
                    }
        }.also {
            // A lone testimonial is marked to fill the width; with two or more, none are.
            if (it.size == 1) {
                (it.firstOrNull() as? TestimonialItemCell)?.also { it.fillWidth = true }
            }
        }
    }

    val testimonialCells = MutableLiveData<List<Cell>>()
    fun testimonialCells() {
        testimonialCells.postValue(buildTestimonialCells())
    }

    fun setSelectedTestimonialItem(selectedTestimonialItem: TestimonialItemCell?) {
        this.selectedTestimonialItem = selectedTestimonialItem
    }

    fun getSelectedTestimonialItem(): TestimonialItemCell? = selectedTestimonialItem


    /**
     * Like the testimonial selection, this is only held for the UI.
     */
    private var selectedTransformationItem: TransformationItemCell? = null

    /**
     * Mirrors the testimonial builder for the first transformation layout, including the
     * single-item width rule.
     */
    private fun buildTransformationCells(): List<Cell> {
        return mutableListOf<Cell>().apply {
            templatesWrap?.template?.templateLayouts
                    ?.firstOrNull { it.type == IntroType.TRANSFORMATION.vlue }
                    ?.templateItems?.forEach {
                        if (it.enabled == true) {
                            add(
                                    TransformationItemCell(
                                            it.description,
                                            it.title,
                                            it.userProfilePic?.url,
                                            it.userName,
                                            it.instagramLink,
                                            it.userTitle,
                                            it.images
                                    )
                            )
                        }
                    }
        }.also {
            if (it.size == 1) {
                (it.firstOrNull() as? TransformationItemCell)?.also { it.fillWidth = true }
            }
        }
    }

    val transformationCells = MutableLiveData<List<Cell>>()
    fun transformationCells() {
        transformationCells.postValue(buildTransformationCells())
    }

    fun setSelectedTransformationItem(selectedTransformationItem: TransformationItemCell?) {
        this.selectedTransformationItem = selectedTransformationItem
    }

    fun getSelectedTransformationItem(): TransformationItemCell? = selectedTransformationItem


    /**
     * On each successful user emission, posts the profile name, or the email when the name is null
     * or empty, and removes the complete-onboarding item once onboarding is done.
     */
    fun userName(): LiveData<String> {
        return Transformations.switchMap(UserRepository.getCurrent()) {
            if (it.isSuccessful) {
                val fullName = if (it.data()?.user?.profile?.name.isNullOrEmpty()) {
                    it.data()?.user?.profile?.email
                } else {
                    it.data()?.user?.profile?.name
                }
                userNameLD.postValue(fullName)

                if (it.data()?.user?.isOnboardingComplete == true) {
                    // Only touches cells already in `cellLD`; a later `makeCells` applies the same
                    // onboarding check itself, so the item is not re-added for a finished user.
                    cellLD.value
                            ?.filterIsInstance<IntroItemCell>()
                            ?.filter { it.type == IntroType.COMPLETE_ONBOARDING }
                            ?.getOrNull(0)
                            ?.run {
                                val cells = cellLD.value?.toMutableList()
                                if (cells != null) {
                                    cells.removeAt(cells.indexOf(this))
                                }
                                // Posted rather than set, so a `makeCells` run on the main thread
                                // before this applies can be overwritten by this older list.
                                cellLD.postValue(cells)
                            }
                }
            }
            userNameLD
        }
    }


    val introVideoReadMoreLD = MutableLiveData<Pair<String, String>>()
    /**
     * Returns null when there is no template or no video layout; the heading pair, with missing
     * parts as empty strings, is posted only when the layout is enabled.
     */
    fun introVideoReadMore(): Unit? {
        return templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.VIDEO.vlue }
                ?.run {
                    if (this.enabled == true) {
                        introVideoReadMoreLD.postValue(
                                Pair(this.heading ?: "", this.subHeading ?: "")
                        )
                    }
                }
    }

    /**
     * Rebuilds the full cell list section by section from the template and trainer data, then
     * sorts it; each cell carries an `IntroCardOrder` value, and the final sort decides where it
     * appears.
     */
    private fun makeCells() {
        val cells = mutableListOf<OrderedCell>()

        // Invoked when the hero slider layout is disabled or has no usable item; with no hero
        // slider layout at all, it is not invoked.
        val heroSliderFallback = SplashHeaderCellFallback(cells)



        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.HERO_SLIDER.vlue }
                ?.run {
                    if (this.enabled == true) {
                        templateItems
                                ?.firstOrNull {
                                    // An item qualifies when it is enabled and has a heading, a
                                    // subheading, or any non-empty URL in the layout's image list,
                                    // which is the list the header cell shows.
                                    it.enabled == true && (
                                            !it.heading.isNullOrEmpty() ||
                                                    !it.subHeading.isNullOrEmpty() ||
                                                    imageUrls?.any { !it.url.isNullOrEmpty() } == true
                                            )
                                }
                                ?.also {
                                    cells.add(
                                            IntroHeaderCell(
                                                    IntroCardOrder.HEADER.order,
                                                    it.heading,
                                                    it.subHeading,
                                                    this.imageUrls?.filter { !it.url.isNullOrEmpty() },
                                                    templatesWrap?.template?.introHomeConfig?.bannerCta?.getButtonTitle(),
                                                    templatesWrap?.template?.introHomeConfig?.bannerCta?.link
                                            )
                                    )
                                }
                                ?: heroSliderFallback.invoke()
                    } else {
                        heroSliderFallback.invoke()
                    }
                }


        // Video Card Cell
        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.VIDEO.vlue }
                ?.run layout@{
                    if (this.enabled == true) {
                        // A "video" type plays the template's first media entry; any other type
                        // treats `videoUrl` as a Vimeo address whose last path segment is the id,
                        // e.g. "/video/12345" gives "12345".
                        if (this.videoType == "video") {
                            templatesWrap
                                    ?.template
                                    ?.media
                                    ?.firstOrNull()
                                    ?.run {
                                        // The layout's own thumbnail wins over the media thumbnail
                                        // when it is non-empty.
                                        val thumbnailUrl = if (this@layout.thumbnail?.url.isNullOrEmpty()) {
                                            this.thumbnailUrl
                                        } else {
                                            this@layout.thumbnail?.url
                                        }
                                        cells.add(
                                                IntroVideoCell(
                                                        IntroCardOrder.VIDEO_CARD.order,
                                                        this@layout,
                                                        this.url,
                                                        thumbnailUrl
                                                )
                                        )
                                    }
                                    ?: run {
                                        // Without media the card is still added, but with no URL
                                        // and no thumbnail.
                                        cells.add(
                                                IntroVideoCell(
                                                        IntroCardOrder.VIDEO_CARD.order,
                                                        this,
                                                        null,
                                                        null
                                                )
                                        )
                                    }
                        } else {
                            val vimeoId = Uri.parse(this.videoUrl)?.lastPathSegment

                            if (vimeoId != null) {
                                // A cached Vimeo link goes straight into the cell; otherwise the
                                // config is requested through `vimeoMediator` and the cell starts
                                // with the raw URL until `vimeoObserver` replaces it.
                                VimeoRepository.getCachedLink(vimeoId)
                                        ?.run {
                                            cells.add(
                                                    IntroVideoCell(
                                                            IntroCardOrder.VIDEO_CARD.order,
                                                            this@layout,
                                                            this
                                                    )
                                            )
                                        } ?: run {
                                    vimeoMediator.addSource(VimeoRepository.getVimeoConfig(vimeoId), vimeoObserver)
                                    cells.add(
                                            IntroVideoCell(
                                                    IntroCardOrder.VIDEO_CARD.order,
                                                    this,
                                                    this.videoUrl,
                                                    this.thumbnail?.url
                                            )
                                    )
                                }
                            } else {
                                cells.add(
                                        IntroVideoCell(
                                                IntroCardOrder.VIDEO_CARD.order,
                                                this,
                                                this.videoUrl,
                                                this.thumbnail?.url
                                        )
                                )
                            }
                        }

                    }
                }

        // About me
        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.ABOUT_ME.vlue }
                ?.run {
                    if (this.enabled == true) {
                        // The whole About Me section, title included, is skipped when no trainer
                        // is loaded.
                        val trainer = TrainerRepository.getTrainer()?.trainer ?: return@run

                        cells.add(
                                IntroTitleCell(
                                        IntroCardOrder.ABOUT_ME_TITLE.order,
                                        app.applicationContext.keyToString("aboutMe",
                                                R.string.aboutMe
                                        )
                                )
                        )
                        cells.add(
                                IntroAboutMeCell(
                                        IntroCardOrder.ABOUT_ME.order,

                                        if (this.name.isNullOrEmpty()) {
                                            this.heading ?: trainer.profile?.name
                                        } else {
                                            this.name
                                        },

                                        if (this.subHeading.isNullOrEmpty()) {
                                            trainer.profile?.about
                                        } else {
                                            this.subHeading
                                        },


                                        this.templateItems?.getOrNull(0)?.url
                                )
                        )
                    }
                }

        // Set when the template plan section adds its item, so the fallback plans block below
        // doesn't add a second one.
        var exploreshown = false

        /*
        * Explore Plans
        */
        if (TrainerRepository.getTrainer()?.trainer?.payment_enabled_android_v2 == true
                && TrainerRepository.getTrainer()?.trainer?.homePlanType != "none"
                && TrainerRepository.getTrainer()?.trainer?.explore_settings?.home_rail.let {
                    it == null || it == HomeRail.BOTH.value
                }
        ) {
            templatesWrap?.template?.templateLayouts
                    ?.firstOrNull { it.type == IntroType.EXPLORE_PLAN.vlue && it.enabled == true }
                    ?.run explorePlan@{
                        // Creating packs mediator
                        PackRepository.getPackList()?.run {
                            cells.add(
                                    IntroTitleCell(
                                            IntroCardOrder.PLAN_PACKS_TITLE.order,
                                            this@explorePlan.heading ?: ""
                                    )
                            )
                            packsMediator.addSource(this, packsObserver)
                        }
                        cells.add(
                                IntroItemCell(
                                        IntroCardOrder.EXPLORE_PLANS.order,
                                        IntroType.EXPLORE_PLAN,
                                        null,
                                        app.getString(R.string.explorePlansTitle)
                                )
                        )
                        exploreshown = true
                    }
        }


        /*
        * Explore Programs
        */
        if (!exploreDataItem?.items.isNullOrEmpty()
                && TrainerRepository.getTrainer()?.trainer?.explore_settings?.home_rail.let {
                    it == HomeRail.PROGRAMS.value || it == HomeRail.BOTH.value
                }
        ) {
            exploreDataItem?.items?.run {
                cells.add(
                        IntroTitleCell(
                                IntroCardOrder.PROGRAMS_TITLE.order,
                                templatesWrap?.template?.introHomeConfig?.programs?.getHeadingText() ?: app.getString(R.string.browsePrograms)
                        )
                )
                cells.add(
                        IntroProgramsCell(
                                IntroCardOrder.PROGRAMS_RAIL.order,
                                this.map {
                                    IntroProgramsItemCell(
                                            it.id,
                                            it.title,
                                            getDuration(it.duration ?: 0, it.durationType ?: ""),
                                            it.desc,
                                            it.thumbnail,
                                            it,
                                            size == 1
                                    )
                                },
                                TrainerRepository.getTrainer()?.trainer?.explore_settings?.home_trial_wo_cta?.link,
                                TrainerRepository.getTrainer()?.trainer?.explore_settings?.home_trial_wo_cta?.ctaTitleLocalized
                        )
                )
            }
        }

        /*
        * Explore Plans
        */
        if (TrainerRepository.getTrainer()?.trainer?.payment_enabled_android_v2 == true && !exploreshown) {
            cells.add(
                    IntroItemCell(
                            IntroCardOrder.EXPLORE_PLANS.order,
                            IntroType.EXPLORE_PLAN,
                            null,
                            app.keyToString("explorePlans",
                                    R.string.explorePlansTitle
                            )
                    )
            )
        }


        /*
        * Complete onboarding
        */
        UserRepository.getCurrentUser()
                ?.user
                .let {
                    // Shown when there is no user or onboarding is incomplete; `userName` removes
                    // it later if onboarding finishes.
                    if (it == null || !it.isOnboardingComplete) {
                        cells.add(
                                IntroItemCell(
                                        IntroCardOrder.COMPLETE_PROFILE.order,
                                        IntroType.COMPLETE_ONBOARDING,
                                        null,
                                        app.keyToString("completeOnboarding",
                                                R.string.completeProfile
                                        )
                                )
                        )
                    }
                }

        /*
        * Connect With Trainer
        */
        cellLD.value
                ?.filterIsInstance<SessionHomeCell>()
                ?.firstOrNull()
                ?.run { cells.add(this) }
                ?: run {
                    cells.add(connectTrainerCell())
                }


        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.TRANSFORMATION.vlue }
                ?.run {
                    if (this.enabled == true) {

                        val stories = buildTransformationCells()
                        // The title and rail are added only when at least one enabled story
                        // exists, and the rail is flagged when there is exactly one.
                        if (stories.isNotEmpty()) {
                            cells.add(
                                    IntroTitleCell(
                                            IntroCardOrder.TRANSFORMATIONS_TITLE.order,
                                            app.getString(R.string.transformationStories),
                                            true
                                    )
                            )
                            cells.add(
                                    TransformationRailCell(
                                            IntroCardOrder.TRANSFORMATIONS_RAIL.order,
                                            stories,
                                            stories.size == 1
                                    )
                            )
                        }
                    }
                }

        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.TESTIMONIALS.vlue }
                ?.run {
                    if (this.enabled == true) {

                        val testimonials = buildTestimonialCells()
                        // Follows the same rule as transformations: no title or rail without an
                        // enabled testimonial.
                        if (testimonials.isNotEmpty()) {
                            cells.add(
                                    IntroTitleCell(
                                            IntroCardOrder.TESTIMONIALS_TITLE.order,
                                            app.getString(R.string.testimonials),
                                            true
                                    )
                            )
                            cells.add(
                                    TestimonialRailCell(
                                            IntroCardOrder.TESTIMONIALS_RAIL.order,
                                            testimonials,
                                            testimonials.size == 1
                                    )
                            )
                        }
                    }
                }


        /*
        * FAQ
        */
        templatesWrap?.template?.templateLayouts
                ?.firstOrNull { it.type == IntroType.FAQ.vlue }
                ?.run {
                    if (this.enabled == true) {
                        cells.add(
                                IntroItemCell(
                                        IntroCardOrder.FAQ.order,
                                        IntroType.FAQ,
                                        null,
                                        app.getString(R.string.faqs)
                                )
                        )
                    }
                }

        // The "more" section title appears only when the FAQ item or the complete-profile item is
        // present.
        if (cells.any {
                    when {
                        it is IntroItemCell && it.order == IntroCardOrder.FAQ.order -> true
                        it is IntroItemCell && it.order == IntroCardOrder.COMPLETE_PROFILE.order -> true
                        else -> false
                    }
                }
        ) {
            cells.add(
                    IntroTitleCell(
                            IntroCardOrder.MORE_TITLE.order,
                            app.getString(R.string.moreSectionTitle).capitalize()
                    )
            )
        }

        // A rebuild over an existing list and a first build are sorted with different comparators;
        // assigning `value` must happen on the main thread, which is where the switchMap callback
        // runs.
        if (cellLD.value?.isNullOrEmpty() == false) {

            if (cells.any { it is SessionHomeCell }) {
                cells.indexOfFirst { it is IntroConnectCell }.takeIf { it > -1 }?.run { cells.removeAt(this) }
            }

            cellLD.value = cells
                    .sortedWith(RebuiltIntroCellsComparator())
        } else {
            cellLD.value = cells
                    .sortedWith(IntroCellsByOrderComparator())
        }
    }


    /**
     * Converts a program's duration into a plural label: days pass through, weeks divide by 7 and
     * months by 30 with integer division, so 21 as WEEK gives 3 and 45 as MONTH gives 1; an
     * unknown type gives "".
     */
    private fun getDuration(duration: Int, durationType: String): String {
        return if (durationType == DurationType.DAYS.value)
            ExploreUtil.app.resources.getQuantityString(
                    R.plurals.day_data_plurals,
                    duration,
                    duration.toString(),
            )
        else if (durationType == DurationType.WEEK.value) {
            ExploreUtil.app.resources.getQuantityString(
                    R.plurals.week_data_plurals,
                    duration / 7,
                    (duration / 7).toString(),
            )
        } else if (durationType == DurationType.MONTH.value) {
            ExploreUtil.app.resources.getQuantityString(
                    R.plurals.month_data_plurals,
                    duration / 30,
                    (duration / 30).toString(),
            )
        } else ""
    }

    /**
     * Waits until cells exist, then sets the first video cell's URL to the playable link on
     * success or to null otherwise, and reposts the same list instance so observers are notified.
     */
    inner class VimeoObserver : Observer<Resource<VimeoConfig>> {
        override fun onChanged(t: Resource<VimeoConfig>?) {
            if (cellLD.value == null) return
            cellLD
                    .value
                    ?.filterIsInstance<IntroVideoCell>()
                    ?.firstOrNull()
                    ?.run {
                        this.url = if (t?.isSuccessful == true) {
                            t.data()?.playableLink
                        } else {
                            null
                        }
                    }

            cellLD.postValue(cellLD.value)
        }
    }

    /**
     * Ignores failed and empty pack results; otherwise it replaces the first packs cell in a copy
     * of `cellLD` with a freshly built one and sorts the copy.
     */
    private val packsObserver = object : Observer<Resource<List<PackWrap>>> {
        override fun onChanged(t: Resource<List<PackWrap>>?) {
            if (t?.isSuccessful == true) {
                if (!t.data().isNullOrEmpty()) {
                    val cells = mutableListOf<OrderedCell>()
                    cellLD.value?.run {
                        cells.addAll(this)
                    }

                    val cell = cells.firstOrNull { it is IntroPacksCell }

                    cell?.run {
                        cells.remove(this)
                    }

                    // With the "featured" plan type only featured packs are kept; the packs cell
                    // is added even if this filter leaves it empty.
                    val featuredOnly = TrainerRepository.getTrainer()?.trainer?.homePlanType == "featured"
                    val packsCell = IntroPacksCell(
                            IntroCardOrder.PLAN_PACKS_RAIL.order,
                            prepareList(t.data()!!).filter {
                                if (featuredOnly) {
                                    it.packWrap.pack.featured == true
                                } else {
                                    true
                                }
                            }
                    )

                    // A single remaining pack is marked to fill the width.
                    if (packsCell.packs.size == 1) {
                        packsCell.packs[0].fillWidth = true
                    }

                    cells.add(packsCell)

                    if (cells.size > 1) {
                        cells.sortWith(IntroCellsWithPacksComparator())
                    }

                    cellLD.value = cells
                }
            }
        }
    }

    /**
     * The card offers a call only when video calling is on and the intro call count is above zero;
     * a missing count counts as 0, and a missing trainer or feature set gives false.
     */
    private fun connectTrainerCell(): IntroConnectCell {
        return TrainerRepository.getTrainer()?.trainer?.features?.let {
            if (it.video_calling == true && (it.introCall ?: 0) > 0) {
                IntroConnectCell(IntroCardOrder.CONNECT_TO_TRAINER.order, true)
            } else {
                IntroConnectCell(IntroCardOrder.CONNECT_TO_TRAINER.order, false)
            }
        } ?: IntroConnectCell(IntroCardOrder.CONNECT_TO_TRAINER.order, false)
    }


    /**
     * Returns the first session cell in the current list, or null before any cells exist.
     */
    fun getSessionCell() = cellLD.value?.filterIsInstance<SessionHomeCell>()?.firstOrNull()

    /**
     * @param bookingWraps the current user's bookings
     */
    private fun addLiveSessionCell(bookingWraps: List<BookingWrap>) {
        val cells = mutableListOf<OrderedCell>()
        bookingWraps.forEach {

            // The comparison ignores case, and a null status compares unequal, so a booking with
            // no status is kept.
            if (!it.booking.status?.toLowerCase().equals(BookingStatus.CANCELLED.value.toLowerCase())) {
                // A missing booking time is treated as now, which keeps that booking for its
                // duration plus buffer.
                val scheduledTime = Calendar.getInstance().apply { time = it.booking.time?.toDate() ?: Date() }
                // Each field is set from a fresh instance that already holds the current time, so
                // this amounts to the current moment and the "today" check below always takes the
                // comparison branch.
                val currentTime = Calendar.getInstance().apply {
                    setField(
                            Calendar.HOUR_OF_DAY,
                            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    )
                            .setField(Calendar.MINUTE, Calendar.getInstance().get(Calendar.MINUTE))
                            .setField(Calendar.SECOND, Calendar.getInstance().get(Calendar.SECOND))
                }
                // The end buffer comes from the app config and defaults to 10 minutes; a missing
                // duration counts as 0.
                scheduledTime.addField(
                        Calendar.MINUTE,
                        (((it.booking.duration
                                ?: 0) + (ConfigRepository.getAppConfig()?.getVideoInfo()?.end_buffer
                                ?: 10)))
                )
                val flag = if (DateHelper.isToday(currentTime.timeInMillis)) {
                    currentTime.time.before(scheduledTime.time)
                } else true


                if (flag) {
                    cells.add(
                            SessionHomeCell(
                                    it.id,
                                    it.booking.time ?: Timestamp.now(),
                                    it.booking.duration ?: -1,
                                    true,
                                    IntroCardOrder.CONNECT_TO_TRAINER.order,
                                    screenWidth,
                                    TrainerRepository.getTrainer()?.trainer?.appConfig?.showsHomeCardPattern
                                            ?: true
                            )
                    )
                }
            }
        }


        // Sorting is only needed with two or more sessions.
        if (cells.size > 1) {
            cells.sortWith(SessionCellsByDateComparator())
        }

        val originalCells = cellLD.value?.toMutableList() ?: mutableListOf()
        // Everything matched by `SessionHomeCellPredicate` is dropped first, so repeated emissions
        // replace session cells instead of stacking them.
        originalCells.removeAll(SessionHomeCellPredicate)

        originalCells.addAll(cells)

        // With sessions, the connect card is removed; without them, one is added back only if none
        // is present, so at most one is added.
        if (cells.isNotEmpty()) {
            originalCells.indexOfFirst { it is IntroConnectCell }.takeIf { it > -1 }?.run { originalCells.removeAt(this) }
        } else {
            originalCells.indexOfFirst { it is IntroConnectCell }.takeIf { it == -1 }?.run { originalCells.add(connectTrainerCell()) }
        }


        cellLD.value = originalCells.sortedWith(IntroCellsWithSessionsComparator())
    }

    /**
     * Booking counts as free when the trainer's intro is free; otherwise it is free only once the
     * current user has completed onboarding.
     */
    fun isBookingFree(): Boolean {
        if (TrainerRepository.getTrainer()?.trainer?.features?.introFree == true) {
            return true
        }
        return UserRepository.getCurrentUser()?.user?.isOnboardingComplete == true
    }
}
