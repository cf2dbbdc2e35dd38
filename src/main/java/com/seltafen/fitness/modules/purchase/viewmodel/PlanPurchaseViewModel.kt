/*
 * Loads a trainer's purchasable packs, filters them into plan cells, and merges Google Play
 * subscription details into those cells before publishing them. It also runs a server pre-pay
 * check for a chosen option and records which payment gateway the trainer has. getPackLiveData
 * fills packList and skuList. Once billing reports a connection (state 103), or if it is already
 * connected, the SKUs are queried, and skuDetailsLiveData attaches each SkuDetails to its matching
 * option and republishes packList. initInAppBilling must run before inAppBillingObserver,
 * skuDetailsLiveData or queryPurchases can reach a manager, and getUserIdToken must set
 * planOptionCell before isIAPOption or launchPurchaseFlow is used.
 */
package com.seltafen.fitness.modules.purchase.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.android.billingclient.api.SkuDetails
import com.seltafen.fitness.modules.purchase.cell.PlanOptionsCell
import com.seltafen.fitness.modules.purchase.cell.PlanPurchaseCell
import com.seltafen.fitness.support.common.Event
import com.seltafen.fitness.support.common.Resource
import com.seltafen.fitness.support.exception.RequestException
import com.seltafen.fitness.support.model.DataState
import com.seltafen.fitness.support.model.Result
import com.seltafen.fitness.support.model.errorresponse.DefaultErrorResponse
import com.seltafen.fitness.support.model.errorresponse.DynamicErrorResponse
import com.seltafen.fitness.support.model.errorresponse.JsonApiErrorResponse
import com.seltafen.fitness.support.utils.dump
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.repository.api.repository.PaymentRepository
import com.seltafen.repository.components.PackWrap
import com.seltafen.repository.components.TrainerWrap
import com.seltafen.repository.core.PackRepository
import com.seltafen.repository.core.TrainerRepository
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PackFilter
import com.seltafen.repository.data.PaymentGateway
import com.seltafen.repository.data.PriceOptions
import com.seltafen.repository.manager.InAppBillingManager
import com.seltafen.repository.model.payment.PaymentPrePayCheckRequest
import com.seltafen.repository.model.payment.PaymentPrePayCheckResponse
import com.seltafen.repository.prefs.AppPreference
import com.google.firebase.auth.FirebaseAuth
import com.squareup.moshi.Moshi
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.launch
import timber.log.Timber

open class PlanPurchaseViewModel(
    val app: Application,
    private val preference: AppPreference,
    private val paymentRepository: PaymentRepository
) : BaseScopeViewModel(app) {

    /**
     * Loading-indicator flags wrapped in Event. True is posted when a pack load or pre-pay check
     * starts; false is posted by billing state changes and when the pre-pay check ends.
     */
    val loader = MutableLiveData<Event<Boolean>>()
    /**
     * Read-only view of the mediator, so only this class posts pack cells.
     */
    val packLiveData: LiveData<DataState<List<Cell>>> by lazy { _packLiveData }
    private val _packLiveData: MediatorLiveData<DataState<List<Cell>>> by lazy(PlanPurchasePackLiveDataInitializer)
    val packWrapLiveData: LiveData<DataState<List<PackWrap>>> by lazy { _packWrapLiveData }
    private val _packWrapLiveData: MediatorLiveData<DataState<List<PackWrap>>> by lazy(PackWrapLiveDataInitializer)
    /**
     * Pairs each pre-pay result with the option cell it was requested for, so the observer knows
     * which option the response belongs to.
     */
    private val _prePayCheckResponse: MutableLiveData<Event<Pair<DataState<PaymentPrePayCheckResponse>, Cell>>> by lazy(PrePayCheckResponseLiveDataInitializer)
    val prePayCheckResponse: MutableLiveData<Event<Pair<DataState<PaymentPrePayCheckResponse>, Cell>>> by lazy { _prePayCheckResponse }
    /**
     * The same cell objects are rebuilt by getPackLiveData, mutated in place by skuDetailsLiveData
     * when details arrive, and read by setSKUs.
     */
    private val packList: MutableList<PlanPurchaseCell> = ArrayList()
    private val trainerMediatorLiveData = MediatorLiveData<Resource<TrainerWrap>>()
    /**
     * Starts with the indicator hidden, so observers get a defined first value.
     */
    init {
        loader.postValue(Event(false))
    }

    // In app billing fields start here

    private var isInAppBillingConnectionConnected = false

    /**
     * The first value is true only for state 0; the second is the text from msg for that state.
     */
    private val billingPopUpDialogLiveData = MutableLiveData<Pair<Boolean, String>>()
    internal var inAppBillingManager: InAppBillingManager? = null
    val showLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val showToastLiveData: MutableLiveData<String> = MutableLiveData()
    /**
     * Product ids gathered from loaded plan options; querySubsSKUs is sent this list both after a
     * load and when billing connects.
     */
    private val skuList: ArrayList<String> = ArrayList()
    /**
     * The latest details from Play, kept so that prepareList can attach them when cells are
     * rebuilt after the details have already arrived.
     */
    internal var skuDetails: List<SkuDetails>? = null
    private val skuDetailsLiveData: MutableLiveData<List<SkuDetails>> = MutableLiveData()
    /**
     * Assigned only by getUserIdToken after a token arrives; check isPlanOptionsInitialized first,
     * because reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var planOptionCell: PlanOptionsCell
    var paymentGateway: PaymentGateway? = null

    // In app billing fields end here

    fun getPackLiveData() {
        // Runs until a pack list is loaded; a Success value means the pack list was already loaded,
        // so repeat calls do nothing.
        if (_packLiveData.value !is DataState.Success) {
            // Removing the source before adding it again prevents MediatorLiveData from throwing
            // when the repository hands back the same LiveData with a new observer lambda. The
            // source only delivers while packLiveData is observed.
            loader.postValue(Event(true))
            PackRepository.getPackList()?.apply {
                _packLiveData.removeSource(this)
                _packLiveData.addSource(this) {
                    if (it.isSuccessful) {
                        packList.clear()
                        packList.addAll(prepareList(it.data()))
                        // Raw pack wrappers are posted as they are; an empty list is posted when
                        // the response has no data.
                        _packWrapLiveData.postValue(DataState.Success(it.data() ?: ArrayList()))

                        // Collects only non-empty Play product ids; options without one are bought
                        // through a server gateway.
                        packList.map {
                            it.planOptions?.map { cell ->
                                if (cell.planOption.playProductId().isNotEmpty()) {
                                    skuList.add(cell.planOption.playProductId())
                                }
                            }
                        }
                        dump("SKUs " + skuList.toString())

                        // With no SKUs, the cells are final and are published now. Otherwise
                        // publishing waits for skuDetailsLiveData. If billing is not connected
                        // yet, the state-103 handler sends the query later.
                        if (skuList.isEmpty()) {
                            _packLiveData.postValue(DataState.Success(packList))
                        } else if (isInAppBillingConnectionConnected) {
                            inAppBillingManager?.querySubsSKUs(skuList)
                        }
                    } else {
                        // A failure is mirrored to both streams, so either observer can show the
                        // error.
                        _packWrapLiveData.postValue(it.error().toFailureDataState())
                        _packLiveData.postValue(it.error().toFailureDataState())
                    }
                }
            }
        }
    }

    /**
     * Keeps only active packs with at least one usable option. Which options count depends on the
     * trainer's enablePlanType, which is "" when there is no trainer. ALL keeps enabled options.
     * VID_ONLY keeps options that are active on a pack with a video call, or that allow in-app
     * purchase. Any other value keeps in-app-purchase options only. When the user has
     * noZeroCostBuy, free options are also dropped; for example, with discount on, price 10 and
     * discounted price 0, the option is dropped.
     */
    protected fun prepareList(packs: List<PackWrap>?): List<PlanPurchaseCell> {
        val planPurchaseCells = ArrayList<PlanPurchaseCell>()
         if (packs != null) {
             val trainerWrap = TrainerRepository.getTrainer();
             val packFilter: String? = trainerWrap?.trainer?.enablePlanType ?:  ""
             // Filter active packs
             val activePacks = packs.filter { packWrap ->
                 val priceOptions = packWrap.pack.price_opts
                 // The pack test repeats the option test used below, so a kept pack always yields
                 // at least one option cell.
                 packWrap.pack.active == true && priceOptions != null && priceOptions.any { po ->
                     val conditionForPackFilter = when (packFilter) {
                         PackFilter.ALL.filter -> po.isEnabled()
                         PackFilter.VID_ONLY.filter -> (po.active() && packWrap.pack.videoCall != null) || po.isInAppPurchaseEnabled()
                         else -> po.isInAppPurchaseEnabled()
                     }
                     // No cost items should have limitation
                     conditionForPackFilter && (UserRepository.getCurrentUser()?.user?.noZeroCostBuy != true || (!po.isDiscountEnabled() && po.price() != 0.0) || (po.isDiscountEnabled() && po.discountedPrice() != 0.0))
                 }
             }
            // Build a cell for each active pack
             planPurchaseCells.addAll(activePacks.map { packWrap ->
                 var priceOptions = packWrap.pack.price_opts.filter { po ->
                     val conditionForPackFilter = when (packFilter) {
                         PackFilter.ALL.filter -> po.isEnabled()
                         PackFilter.VID_ONLY.filter -> (po.active() && packWrap.pack.videoCall != null) || po.isInAppPurchaseEnabled()
                         else -> po.isInAppPurchaseEnabled()
                     }
                     // No cost items should have limitation
                     conditionForPackFilter && (UserRepository.getCurrentUser()?.user?.noZeroCostBuy != true || (!po.isDiscountEnabled() && po.price() != 0.0) || (po.isDiscountEnabled() && po.discountedPrice() != 0.0))
                 }.toMutableList()
                 // Remove non-iapOptions if iapOption is available
                 if (priceOptions.any { it.isInAppPurchaseEnabled() }) {
                     // In-app options take precedence: options [gateway 10, in-app 12] become
                     // [in-app 12].
                     priceOptions = priceOptions.filter { it.isInAppPurchaseEnabled() }.toMutableList()
                 }
                 // Sort the price options when the best value should be inferred
                 if (packWrap.shouldInferBestValue() && priceOptions.size > 1) {
                     // Sorting happens only when the pack asks for the best value to be inferred
                     // and there is more than one option to compare.
                     priceOptions.sortWith(PriceOptionsByDayPriceComparator<PriceOptions>())
                 }
                 // Each option gets the first cached SkuDetails with the same product id, or null
                 // when details have not arrived yet.
                 PlanPurchaseCell(
                     packWrap = packWrap,
                     planOptions = priceOptions.map { priceOption ->
                         PlanOptionsCell(
                             packWrap = packWrap,
                             planOption = priceOption,
                             skuDetail = skuDetails?.filter { it.sku == priceOption.playProductId()}?.firstOrNull()
                         )
                     }
                 )
             })
        }
        // Sort the final result
        if (planPurchaseCells.size > 1) {
            // Packs are sorted by PlanPurchaseCellsByPackIndexComparator; an empty or single-item
            // list is returned as is.
            planPurchaseCells.sortWith(PlanPurchaseCellsByPackIndexComparator<PlanPurchaseCell>())
        }
        return planPurchaseCells
    }

    /**
     * Lets callers avoid the exception that comes from reading the lateinit planOptionCell before
     * it is set.
     */
    fun isPlanOptionsInitialized() = ::planOptionCell.isInitialized

    /**
     * Asks Firebase for the current ID token without forcing a refresh. With no signed-in user, or
     * if the token request fails, nothing happens and planOptionCell keeps its old state. The
     * pre-pay check runs only when isPrePay is true.
     */
    fun getUserIdToken(planOptions: PlanOptionsCell, isPrePay: Boolean = false) {
        FirebaseAuth.getInstance().currentUser?.getIdToken(false)?.addOnSuccessListener {
            it.token?.run {
                planOptionCell = planOptions
                if (isPrePay)
                    getPrePayCheck(this,planOptions)
            }
        }
    }

    private fun getPrePayCheck(token: String, planOptions: PlanOptionsCell) {
        loader.postValue(Event(true))
        // Runs in the coroutine scope provided by BaseScopeViewModel, so the request goes through
        // the suspending await below.
        launch {
            val prePayCheck = paymentRepository.getPaymentPreCheckAsync(
                    token = token,
                body = getPrePayCheckRequest(
                    packId = planOptions.packWrap.id,
                    pricingId = planOptions.planOption.id()
                )
            )
            val result: Result<PaymentPrePayCheckResponse> = try {
                val response = prePayCheck.await()
                if (response.isSuccessful) {
                    Result.Success(response.body(), response.code())
                } else {
                    // The error body is read once as UTF-8 and then parsed against three error
                    // shapes. Each parse that throws gives null instead of aborting.
                    val errorBody = response.errorBody()?.source()?.readUtf8()
                    Timber.e(errorBody)
                    val moshi = Moshi.Builder().build()
                    val defaultAdapter = moshi.adapter(DefaultErrorResponse::class.java)
                    val defaultMessage = try {
                        defaultAdapter.fromJson(errorBody)?.message
                    } catch (e: Exception) {
                        null
                    }
                    val dynamicAdapter = moshi.adapter(DynamicErrorResponse::class.java)
                    val dynamicMessage = try {
                        dynamicAdapter.fromJson(errorBody)?.errors?.values?.flatten()?.joinToString(", ")
                    } catch (e: Exception) {
                        null
                    }
                    val jsonApiAdapter = moshi.adapter(JsonApiErrorResponse::class.java)
                    val jsonApiError = try {
                        jsonApiAdapter.fromJson(errorBody)
                    } catch (e: Exception) {
                        null
                    }
                    // A JSON:API error list takes priority and maps each source parameter to its
                    // capitalized detail, using a blank key when there is no source; a repeated
                    // key keeps the last detail. Otherwise a single blank-keyed message is used,
                    // from the default shape first and then the dynamic shape. For example,
                    // {"errors":{"email":["taken"],"name":["short"]}} gives "taken, short".
                    val errorList = jsonApiError?.errorList
                    if (errorList != null) {
                        Result.Failure(RequestException(response.code(), errorList.associate {
                            (it.source?.parameter ?: "") to it.detail.capitalize()
                        }))
                    } else {
                        Result.Failure(RequestException(response.code(), mapOf("" to (defaultMessage ?: dynamicMessage ?: ""))))
                    }
                }
            } catch (e: Exception) {
                // Connectivity failures are not logged
                if (e !is UnknownHostException && e !is SocketException && e !is SocketTimeoutException
                    && e !is TimeoutException && e !is ConnectException) {
                    // Connectivity exceptions are turned into failures without being logged.
                    Timber.tag("Network Request").e(e)
                }
                Result.Failure(e)
            }
            // A success with a null body hides the loader but posts no response.
            when (result) {
                is Result.Success -> {
                    loader.postValue(Event(false))
                    result.body?.run {
                        _prePayCheckResponse.postValue(Event(Pair(DataState.Success(this), planOptions)))
                    }
                }
                is Result.Failure -> {
                    loader.postValue(Event(false))
                    _prePayCheckResponse.postValue(Event(Pair(result.toFailureDataState(),planOptions)))
                }
            }
        }
    }

    /**
     * The email falls back to "" when there is no current user profile.
     */
    private fun getPrePayCheckRequest(packId: String, pricingId: String): PaymentPrePayCheckRequest {
        return PaymentPrePayCheckRequest(
            cid = preference.getTrainerId(),
            email = UserRepository.getCurrentUser()?.user?.profile?.email ?: "",
            pack_id = packId,
            pricing_id = pricingId
        )
    }

    /**
     * Creates the manager bound to this activity and starts its connection; state changes then
     * arrive through inAppBillingObserver.
     */
    fun initInAppBilling(activity: Activity) {
        inAppBillingManager = InAppBillingManager(activity)
        inAppBillingManager?.start()
    }

    fun isIAPOption(): Boolean {
        return planOptionCell.planOption.playProductId().isNotEmpty()
    }

    /**
     * Falls back to the local code 102 message when the chosen option has no matched SkuDetails or
     * billing was never started.
     */
    fun launchPurchaseFlow() {
        val skuDetails = planOptionCell.skuDetail
        if (skuDetails != null && inAppBillingManager != null) {
            inAppBillingManager?.launchPurchaseFlow(skuDetails)
        } else {
            billingPopUpDialogLiveData.postValue(Pair(false, msg(102)))
        }
    }

    /**
     * Returns null until initInAppBilling has run. The switchMap block runs only while the result
     * is observed, and it always hands back billingPopUpDialogLiveData. State 103 marks billing as
     * connected and queries SKUs collected before the connection. State -1 hides the loader
     * without a popup. Any other unlisted state shows a popup; for example, 1 gives (false, the
     * user-cancelled text) and 0 gives (true, the payment-success text).
     */
    fun inAppBillingObserver(): LiveData<Pair<Boolean, String>>? {
        dump("called inAppBillingObserver")
        return inAppBillingManager?.inAppStateLiveData?.let { inAppState ->
            // Maps the billing state codes reported by InAppBillingManager
            Transformations.switchMap(inAppState) { state ->
                when {
                    state == 103 -> {
                        loader.postValue(Event(false))
                        isInAppBillingConnectionConnected = true;
                        if (skuList.isNotEmpty())
                            inAppBillingManager?.querySubsSKUs(skuList)
                    }
                    state == 101 -> {
                        loader.postValue(Event(true))
                    }
                    state == 100 -> {
                        loader.postValue(Event(false))
                    }
                    else -> {
                        loader.postValue(Event(false))
                        if (-1 != state)
                            billingPopUpDialogLiveData.postValue(Pair(0 == state, msg(state)))
                    }
                }

                return@switchMap billingPopUpDialogLiveData
            }
        }
    }

    /**
     * Stores the received details for later rebuilds. Each SKU is attached to the first matching
     * option in every pack, and packList is then republished, which completes the deferred publish
     * from getPackLiveData.
     */
    fun skuDetailsLiveData(): LiveData<List<SkuDetails>>? {
        return inAppBillingManager?.skusLiveData?.let { skusLiveData ->
            Transformations.switchMap(skusLiveData) { skus ->
                skuDetails = skus
                skus.map { sku ->
                    packList.map { cell ->
                        val planOptions =
                            cell.planOptions?.filter { it.planOption.playProductId() == sku.sku }
                        planOptions?.firstOrNull()?.apply {
                            skuDetail = sku
                        }
                    }
                }
                _packLiveData.postValue(DataState.Success(packList))
                return@switchMap skuDetailsLiveData
            }
        }
    }

    /**
     * Copies the option cells, including any attached SkuDetails, from the loaded pack with the
     * same id onto the given cell; it does nothing when no pack matches.
     */
    fun setSKUs(plan: PlanPurchaseCell){
        val skuPlan = packList.filter { it.packWrap.id == plan.packWrap.id }.firstOrNull()
        skuPlan?.let { plan.planOptions = it.planOptions }
    }

    /**
     * Without a manager, the loading flag is cleared at once, so the UI does not wait for a
     * listener that will never be called.
     */
    fun queryPurchases() {
        inAppBillingManager?.queryPurchases(RestorePurchasesResponseListener(this))
                ?: run { showLoadingLiveData.value = false }
    }

    fun updateRestorePurchase() {
        UserRepository.updateRestorePurchase()
    }

    /**
     * 102 is the local code that launchPurchaseFlow uses for missing SKU details; any code not
     * listed maps to the generic error text.
     */
    private fun msg(responseCode: Int): String {
        return when (responseCode) {
            102 -> app.getString(R.string.no_skus)
            -3 -> app.getString(R.string.service_timedout)
            -2 -> app.getString(R.string.feature_not_supported)
            -1 -> app.getString(R.string.service_disconnected)
            0 -> app.getString(R.string.payment_success)
            1 -> app.getString(R.string.user_cancelled)
            2 -> app.getString(R.string.service_unavailable)
            3 -> app.getString(R.string.billing_unavailable)
            4 -> app.getString(R.string.item_unavailable)
            7 -> app.getString(R.string.item_already_owned)
            8 -> app.getString(R.string.item_not_owned)
            else -> app.getString(R.string.something_went_wrong)
        }
    }

    /**
     * Ends the billing connection and drops the manager, so the null-safe calls elsewhere become
     * no-ops afterwards.
     */
    override fun onCleared() {
        super.onCleared()
        inAppBillingManager?.end()
        inAppBillingManager = null
    }

    /**
     * getActivePaymentGateway feeds this mediator, and it must be observed for its source to
     * deliver and set paymentGateway.
     */
    fun trainerLiveData(): MediatorLiveData<Resource<TrainerWrap>> {
        return trainerMediatorLiveData
    }

    /**
     * Gateways are checked in a fixed order, and each later match overwrites the earlier one: with
     * both Stripe and PayPal the result is PAYPAL, and Razorpay overrides both. With none, or on
     * failure, paymentGateway keeps its previous value.
     */
    fun getActivePaymentGateway() {
        TrainerRepository.getCurrent()?.apply {
            trainerMediatorLiveData.removeSource(this)
            trainerMediatorLiveData.addSource(this) {
                if (it.isSuccessful) {
                    // Check active payment gateway
                    if (it.data()?.trainer?.stripeAccount != null) {
                        // Stripe is active
                        paymentGateway = PaymentGateway.STRIPE
                    }
                    if (it.data()?.trainer?.paypalAccount != null) {
                        // Paypal is active
                        paymentGateway = PaymentGateway.PAYPAL
                    }
                    if (it.data()?.trainer?.razorpayAccount != null) {
                        // Razorpay is active
                        paymentGateway = PaymentGateway.RAZORPAY
                    }
                }
            }
        }
    }

}
