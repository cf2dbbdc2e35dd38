/*
 * Shows a list of body measurements passed in through the fragment arguments, with a header that
 * can open an add-measurement screen. newInstance stores the list in the arguments.
 * viewInitialization then hides the home bottom navigation and calls setupView, which reads the
 * list back, hands it to the view model and builds the adapter. After that, setupListener wires
 * the back and add buttons. Cells arrive through onMeasurementValue and go to the adapter. Tapping
 * a tile opens a detail fragment, and the add actions open AddMeasurementFragment, both in
 * fl_content.
 */
package com.seltafen.fitness.ui.progress.progression

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.progress.adapter.MeasurementProgressionAdapter
import com.seltafen.fitness.modules.progress.cell.ProgressionMeasurementCell
import com.seltafen.fitness.modules.progress.model.ProgressionMeasurementModel
import com.seltafen.fitness.modules.progress.view.AbstractMeasurementProgressionListFragment
import com.seltafen.fitness.support.extension.setSafeOnClickListener
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.checkin.view.AddMeasurementFragment
import com.seltafen.fitness.ui.contract.FragmentNavigation
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.core.UserRepository
import com.seltafen.repository.data.PlanState

class MeasurementProgressionListFragment : AbstractMeasurementProgressionListFragment(),
  FragmentNavigation {

  /**
   * Created in setupMeasurementRecyclerView; until then it is null and onMeasurementValue does
   * nothing.
   */
  var mMeasurementAdapter: MeasurementProgressionAdapter? = null

  companion object {
    private const val MEASUREMENTS = "measurements"

    fun newInstance(measurementList: List<ProgressionMeasurementModel>): MeasurementProgressionListFragment {
      return MeasurementProgressionListFragment().apply {
        val bundle = Bundle().apply {
          // Stored as an array so the list can go into the Bundle as a Serializable. setupView
          // reads it back with the same key and casts it to Array before turning it into a list,
          // so key and type must stay in step.
          putSerializable(
            MEASUREMENTS,
            measurementList.toTypedArray()
          )
        }
        this.arguments = bundle
      }
    }
  }

  override fun viewInitialization(view: View) {
    super.viewInitialization(view)
    (activity as HomeActivity).hideBottomNavigation()
    setupView()
    setupListener()
  }

  private fun setupListener() {
    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatImageView>(R.id.iv_back).setSafeOnClickListener {
        activity?.onBackPressed()
      }

    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatImageView>(R.id.iv_end).setSafeOnClickListener {
        openAddMeasurement()
      }
  }

  private fun setupView() {
    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE

    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE

    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatImageView>(R.id.iv_end).visibility = View.VISIBLE
    // Adding measurements is only allowed while the plan is active or in grace
    val addMeasurementAllow =
      UserRepository.getCurrentUser()
        ?.planState() == PlanState.Activated || UserRepository.getCurrentUser()
        ?.planState() == PlanState.InGrace

    Visibility(
      addMeasurementAllow,
      requireView().findViewById<View>(R.id.header_layout)
        .findViewById<AppCompatImageView>(R.id.iv_end)
    )

    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatImageView>(R.id.iv_end).setImageDrawable(
        ContextCompat.getDrawable(
          requireContext(),
          R.drawable.ic_progress_add
        )
      )

    requireView().findViewById<View>(R.id.header_layout)
      .findViewById<AppCompatTextView>(R.id.tv_title).text =
      (getString(R.string.measurementsTitle))

    // If the fragment was not built through newInstance, the argument is null and this cast
    // throws.
    viewModel.setMeasurementModel(
      (arguments?.getSerializable(MEASUREMENTS) as Array<ProgressionMeasurementModel>).toList()
    )

    // The same flag goes to the adapter, so the row add actions follow the same plan rule as the
    // header button.
    setupMeasurementRecyclerView(addMeasurementAllow)
  }

  override fun getLayoutRes(): Int {
    return R.layout.fragment_measurement_progression
  }

  private fun setupMeasurementRecyclerView(addMeasurementAllow: Boolean) {
    requireView().findViewById<RecyclerView>(R.id.rv_measurements).apply {
      layoutManager = LinearLayoutManager(context)
      mMeasurementAdapter = MeasurementProgressionAdapter(
        object : MeasurementProgressionAdapter.MeasurementInteractionListener {
          override fun onTileClicked(value: ProgressionMeasurementCell) {
            openMeasurementDetail(value)
          }

          override fun onAddClicked(value: ProgressionMeasurementCell) {
            // Starts the add screen with the key of this row's measurement, unlike the header
            // button, which passes no key.
            openAddMeasurement(value.measurement.firestoreKey)
          }
        },
        addMeasurementAllow
      )
      adapter = mMeasurementAdapter
    }
  }

  override fun onMeasurementValue(measurements: List<ProgressionMeasurementCell>) {
    mMeasurementAdapter?.setData(measurements)
  }

  private fun openMeasurementDetail(measurement: ProgressionMeasurementCell) {
    // Navigates only while attached. The detail gets the view model's whole cell list plus the
    // tapped measurement's name.
    if (activity != null) {
      addFragments(
        activity as BaseActivity<*>,
        MeasurementProgressionDetailFragment.newInstance(
          viewModel.mMeasurementCellList,
          measurement.measurement.name
        ),
        R.id.fl_content,
        true,
        false,
        true,
        true
      )
    }
  }

  /**
   * The key is null from the header button and the row's firestoreKey from an adapter row.
   */
  private fun openAddMeasurement(key: String? = null) {
    addFragments(
      activity as BaseActivity<*>,
      AddMeasurementFragment.newInstance(key),
      R.id.fl_content,
      true,
      false,
      true,
      true
    )
  }

}
