/*
 * Shows a bottom-sheet wheel picker over a list of strings and reports the chosen index to a
 * callback when Done is tapped. Callers create it with newInstance and configure it through the
 * setters before it is shown: items and listener are required, while title, font, typeface and
 * colors are optional. viewInitialization checks that items were set, then fills the title, styles
 * and loads the LoopView, and wires Done. The wheel's listener writes each scrolled index into
 * selectedPosition, which Done forwards after dismissing.
 */
package com.seltafen.fitness.ui.wheelview

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.core.BaseBottomSheetDialogFragment
import com.seltafen.fitness.ui.core.BaseViewModel
import com.weigan.loopview.LoopView
import org.koin.androidx.viewmodel.ext.android.viewModel

class WheelViewDialog : BaseBottomSheetDialogFragment<BaseViewModel>() {
    override val viewModel by viewModel<BaseViewModel>()
    private var title: String? = null
    /**
     * Must be set through addListener before Done is tapped, since reading it unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemListener: IWheelItemSelect
    private lateinit var items: List<String>
    private var itemFont: Float = 23f
    private var listItemTypeface: Typeface? = null
    /**
     * Index reported on Done; it stays 0 if the wheel is never scrolled, so the first item is
     * picked by default.
     */
    private var selectedPosition = 0
    /**
     * Holds a color resource id from the setter until initListItems replaces it with the resolved
     * color int; outerTextColor and dividerColor work the same way.
     */
    private var centerTextColor: Int? = null
    private var outerTextColor: Int? = null
    private var dividerColor: Int? = null

    companion object {
        /**
         * Return instance of wheel view dialog
         */
        fun newInstance(): WheelViewDialog {
            return WheelViewDialog()
        }

        val TAG: String = WheelViewDialog::class.java.simpleName
    }

    override fun getLayoutRes() = R.layout.wheelview_layout
    override fun getTheme() = R.style.Widget_AppTheme_BottomSheet
    override fun viewInitialization(view: View) {
        super.viewInitialization(view)
        if (!::items.isInitialized) {
            // Recreated by the system without its items or listener; close instead of showing empty.
            dismiss()
            return
        }
        isCancelable = true
        initViews()
        initListItems()
        setClickListener()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_title).setText(title)
    }

    fun setTitle(title: String) {
        this.title = title
    }

    /**
     * Set list items for wheelview dialog
     */
    fun setListItems(items: List<String>) {
        this.items = items
    }

    /**
     * add the interface for item selection listener
     */
    fun addListener(listener: IWheelItemSelect) {
        this.itemListener = listener
    }


    /**
     * As default the value is 23f
     */
    fun setListItemFont(fontValue: Float) {
        itemFont = fontValue
    }

    fun setListItemFontFamily(typeface: Typeface) {
        listItemTypeface = typeface
    }

    /**
     * color resource will be accepted
     */
    fun setCenterTextColor(centerColor: Int) {
        centerTextColor = centerColor
    }

    /**
     * color resource will be accepted
     */

    fun setOuterTextColor(outerColor: Int) {
        outerTextColor = outerColor
    }

    /**
     * color resource will be accepted
     */

    fun setDividerColor(dividerColor: Int) {
        this.dividerColor = dividerColor
    }

    private fun initListItems() {
        // Without a typeface from the caller, falls back to the Montserrat Medium font resource.
        if (listItemTypeface == null) {
            listItemTypeface = ResourcesCompat.getFont(context!!, R.font.montserratmedium)

        }

        // Null means no color was set, so the default resource is resolved; otherwise the stored
        // resource id is resolved through the context.
        centerTextColor = if (centerTextColor == null) {
            ContextCompat.getColor(context!!, R.color.black_three)
        } else {
            ContextCompat.getColor(context!!, centerTextColor!!)
        }

        outerTextColor = if (outerTextColor == null) {
            ContextCompat.getColor(context!!, R.color.black_three_40)
        } else {
            ContextCompat.getColor(context!!, outerTextColor!!)
        }

        dividerColor = if (dividerColor == null) {
            ContextCompat.getColor(context!!, R.color.colorGray)
        } else {
            ContextCompat.getColor(context!!, dividerColor!!)
        }


        val loopView: LoopView = requireView().findViewById(R.id.loopView)
        loopView.setTypeface(listItemTypeface)
        loopView.setListener { index: Int -> selectedPosition = index }
        loopView.setOuterTextColor(outerTextColor!!)
        loopView.setCenterTextColor(centerTextColor!!)
        loopView.setDividerColor(dividerColor!!)
        loopView.setTextSize(itemFont)
        loopView.setItems(items)

    }

    private fun setClickListener() {
        requireView().findViewById<TextView>(R.id.tv_done).setOnClickListener {
            // The callback runs after dismiss, with whatever index the wheel last reported.
            dismiss()
            itemListener.onItemSelected(selectedPosition)
        }

    }

    /**
     * Declared as a fun interface so callers can pass a lambda to addListener.
     */
    fun interface IWheelItemSelect {
        fun onItemSelected(position: Int)
    }
}
