/*
 * Shows a side-by-side comparison of two check-ins: photos in a paged view with dot indicators,
 * dated titles, and a list of measurement values. onViewCreated runs setup, listeners, adapter and
 * observers in that order. Each comparison result from the view model fills the list, the titles
 * and the pager, and stores the photo map for later clicks. Tapping either side opens
 * SelectCheckInFragment under request code 30952. A matching onActivityResult reloads the left and
 * right check-ins with the chosen dates, which produces a new comparison result.
 */
package com.seltafen.fitness.ui.checkin.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.checkin.models.ComparePhotosModel
import com.seltafen.fitness.modules.checkin.models.ComparisonValueModel
import com.seltafen.fitness.modules.checkin.view.AbstractComparisonFragment
import com.seltafen.fitness.modules.home.viewmodel.HomeActivityViewModel
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.helper.DateHelper
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.checkin.adapter.ComparisonMeasurementAdapter
import com.seltafen.fitness.ui.data.ProgressViewType
import com.seltafen.fitness.ui.progress.comparison.ComparisonDetailFragment
import com.seltafen.fitness.ui.checkin.adapter.PhotoComparisonPagerAdapter
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.util.AnalyticsUtils
import kotlinx.android.synthetic.main.fragment_comparison.*

class ComparisonFragment : AbstractComparisonFragment(), FragmentNavigation, View.OnClickListener,
    ComparisonMeasurementAdapter.CellClickListener {
    private var mMeasurementList: MutableList<ProgressionMeasurementModel>? = null
    private lateinit var vpAdapter: PhotoComparisonPagerAdapter
    private lateinit var photosMap: HashMap<String, ComparePhotosModel>
    // Created on first access with no synchronisation, so it must only be read from one thread.
    private val homeViewModel: HomeActivityViewModel by lazy(
        LazyThreadSafetyMode.NONE,
        ComparisonHomeActivityViewModelProvider(this, null, null)
    )
    // Cleared on every comparison result. It is internal so other classes in the module can read
    // or set it.
    internal var isErrorOccurred = false

    // The fragment passes itself as the cell listener, so taps on a measurement row arrive in
    // onCellClick.
    internal var checkInAdapter: ComparisonMeasurementAdapter = ComparisonMeasurementAdapter(this)

    override fun getLayoutRes(): Int = R.layout.fragment_comparison

    // setupView shows the progress bar first, and the first comparison result hides it again.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        setListeners()
        setAdapter()
        setupViewModelObserver()
    }

    override fun onAttach(context: Context) {
        // Naming the superclass explicitly sends the call to AbstractComparisonFragment's
        // onAttach.
        super<AbstractComparisonFragment>.onAttach(context)
        (activity as HomeActivity).hideBottomNavigation()
    }

    private fun setupViewModelObserver() {
        // Starts the load, and the comparison observer below receives its result.
        viewModel.getCheckInData()
        // These no-op observers keep the LiveData active for the view's lifetime, even though
        // their values are not used here.
        viewModel.comparisonLiveDataRightCheckIn.observe(viewLifecycleOwner, ComparisonRightCheckInNoOpObserver)
        // If no aggregate LiveData is returned, nothing is observed.
        viewModel.getCheckInAggregateData()?.observe(viewLifecycleOwner, ComparisonAggregateNoOpObserver)
        AnalyticsUtils.logEvent("screen_view", hashMapOf(Pair("screen_name", "progress")))
        viewModel.comparisonLiveData.observe(viewLifecycleOwner, Observer {
            isErrorOccurred = false
            layout_error.visibility = View.GONE
            layout_date.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            checkInAdapter.setData(it.measurementList)
            setViewData(it.photosMap)
            setViewPagerData(it.photosMap)
            // The "before" entry is the left-hand check-in and the "after" entry is the right-hand
            // one, matching the titles in setViewData.
            val startDateFormat = it.photosMap["before"]?.date
            val endDateFormat = it.photosMap["after"]?.date
            AnalyticsUtils.logEvent("progress_comparison_screen",
                hashMapOf(
                    Pair("startDate", startDateFormat),
                    Pair("endDate", endDateFormat),
                    Pair("start_date", "")
                )
            )
        })

        // The error observer is given this fragment so it can act on the screen when loading
        // fails.
        viewModel.errorLiveData.observe(viewLifecycleOwner, ComparisonErrorObserver(this))
    }

    private fun setupView() {
        (arguments?.getSerializable(MEASUREMENT_LIST) as? Array<*>)?.toMutableList()?.let {
            mMeasurementList = it as MutableList<ProgressionMeasurementModel>
        }
        setTabHeadingAsPerFireBase()
        progressBar.visibility = View.VISIBLE
    }

    // This stores the map for later use by onClick, and onClick reads it through lateinit. A click
    // before the first comparison result arrives is ignored while the property is uninitialised.
    private fun setViewData(photosMap: java.util.HashMap<String, ComparePhotosModel>) {
        this.photosMap = photosMap
        // The input and output patterns are the same, so the title keeps the dd MMM yyyy form.
        var date = DateHelper.formatDate("dd MMM yyyy", "dd MMM yyyy", photosMap["before"]?.date)
        tv_title_left.text = date
        date = DateHelper.formatDate("dd MMM yyyy", "dd MMM yyyy", photosMap["after"]?.date)
        tv_title_right.text = date
    }

    private fun setViewPagerData(photosMap: HashMap<String, ComparePhotosModel>) {
        // setupWithViewPager follows adapter changes on the pager, so linking the dots before the
        // adapter is set still gives one dot per page.
        tl_dots.setupWithViewPager(vp_photos)
        vp_photos.offscreenPageLimit = photosMap.size

        // A new adapter is built for every comparison result, so the pager always shows the latest
        // photo map.
        vpAdapter = PhotoComparisonPagerAdapter(
            5645,
            childFragmentManager,
            photosMap
        )
        vp_photos.adapter = vpAdapter
        // The listener is replaced on each result, and its closure reads the photosMap passed to
        // this call.
        cv_share_progress.setSafeOnClickListener {
            val currentIndex = vp_photos.currentItem
            // Sharing needs a photo at the current page index on both sides. For example, if
            // "before" has 2 images and the current index is 2, then 2 > 2 is false and the toast
            // is shown.
            if (photosMap["before"]?.imageList?.size ?: 0 > currentIndex
                && photosMap["before"]?.imageList?.get(currentIndex)?.photoData != null
                && photosMap["after"]?.imageList?.size ?: 0 > currentIndex
                && photosMap["after"]?.imageList?.get(currentIndex)?.photoData != null) {
                startFragment(activity as BaseActivity<*>,
                    R.id.fl_content,
                    CheckInShareFragment.newInstance(vp_photos.currentItem, photosMap)
                )
            }
            else {
                showToast(getString(R.string.progression_image_compare_image_missing))
            }
        }

        Visibility(vpAdapter.getSize() != 0, vp_photos, cv_share_progress)
    }

    private fun setAdapter() {
        rv_values.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_values.layoutManager = layoutManager
        rv_values.adapter = checkInAdapter
    }

    private fun setListeners() {
        left_container.setOnClickListener(this)
        right_container.setOnClickListener(this)
        iv_back.setSafeOnClickListener { activity?.onBackPressed() }
    }

    private fun setTabHeadingAsPerFireBase() {
        tv_header_title.text = resources.getString(R.string.compare)
    }

    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.iv_back -> activity?.onBackPressed()
            R.id.left_container, R.id.view_left -> {
                // Clicks before the first result are ignored here.
                if (!this::photosMap.isInitialized) return
                // The text is reformatted from dd MMM yyyy to yyyyMMdd, or becomes "" if
                // formatting returns null. Despite the variable names, both branches pass (before
                // date, after date) to newInstance.
                val oldestDate =
                    DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", photosMap["after"]?.date) ?: ""
                val newestDate =
                    DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", photosMap["before"]?.date) ?: ""

                val selectCheckInFragment =
                    SelectCheckInFragment.newInstance(newestDate, oldestDate)
                // The target request code must equal the one checked in onActivityResult, or the
                // selection is never applied.
                selectCheckInFragment.setTargetFragment(this@ComparisonFragment, 30952)
                startFragment(activity as BaseActivity<*>,
                    R.id.fl_content,
                    selectCheckInFragment
                )
            }
            R.id.right_container, R.id.view_right -> {
                if (!this::photosMap.isInitialized) return
                val oldestDate =
                    DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", photosMap["before"]?.date) ?: ""

                val newestDate =
                    DateHelper.formatDate("dd MMM yyyy", "yyyyMMdd", photosMap["after"]?.date) ?: ""

                val selectCheckInFragment =
                    SelectCheckInFragment.newInstance(oldestDate, newestDate)
                selectCheckInFragment.setTargetFragment(this@ComparisonFragment, 30952)
                startFragment(activity as BaseActivity<*>,
                    R.id.fl_content,
                    selectCheckInFragment
                )

            }
            // Unlike the other navigations, this one passes addToBackStack = false.
            R.id.iv_end -> {
                startFragment(activity as BaseActivity<*>,
                    R.id.fl_content,
                    CheckInDetailFragment(),
                    addToBackStack = false
                )
            }
        }
    }

    companion object {
        const val MEASUREMENT_LIST = "measurement_list"
        fun newInstance(measurement: List<ProgressionMeasurementModel>): ComparisonFragment {
            val fragment = ComparisonFragment()
            val bundle = Bundle()
            // The list is converted to an array so it can go into the bundle as a Serializable.
            // setupView turns it back into a list.
            bundle.putSerializable(MEASUREMENT_LIST, measurement.toTypedArray())
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful result for this request code reloads data. If data is null, both dates
        // are passed as null.
        if(resultCode == Activity.RESULT_OK && requestCode == 30952) {
            val beforeDate = data?.getStringExtra("selectedDateBefore")
            val afterDate = data?.getStringExtra("selectedDateAfter")
            // The "before" selection reloads the left check-in and the "after" selection reloads
            // the right one.
            viewModel.getLeftCheckInData(beforeDate)
            viewModel.getRightCheckInData(afterDate)
        }
    }

    override fun onCellClick(comparisonModel: ComparisonValueModel) {
        // Opens the measurement detail for the tapped row, passing its comparison model with the
        // MEASUREMENT view type.
        startFragment(activity as BaseActivity<*>,
            R.id.fl_content,
            ComparisonDetailFragment.newInstance(ProgressViewType.MEASUREMENT, comparisonModel)
        )
    }
}

/**
 * Holds the same value as the request code used with setTargetFragment and checked in
 * onActivityResult.
 */
const val CHECK_IN_REQUEST_CODE_LEFT = 30952
/**
 * These are the same patterns used as literals in the DateHelper.formatDate calls above.
 */
private const val SOURCE_DATE_FORMAT = "dd MMM yyyy"
private const val TARGET_DATE_FORMAT = "yyyyMMdd"
