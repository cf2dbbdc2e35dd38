/*
 * Builds the cell list for a body-fat calculator form and saves the entered body measurements to
 * shared preferences. getFields converts any prefilled measurements to the local unit system and
 * publishes a list in the order: optional gender picker, height, waist, hips (female only), neck,
 * then a calculate button. Every call posts a new list into the same LiveData, so observers of an
 * earlier result also receive later lists.
 */
package com.seltafen.fitness.modules.profile.onboarding.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.text.InputType

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.seltafen.fitness.modules.profile.onboarding.cell.HeightSpinnerCell
import com.seltafen.fitness.support.extension.format
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.core.BaseScopeViewModel
import com.seltafen.fitness.ui.genericCells.BaseButtonCell
import com.seltafen.fitness.ui.genericCells.UserInputCell
import com.seltafen.fitness.ui.genericCells.UserInputCellSpinner
import com.seltafen.repository.components.UnitSystem
import com.seltafen.repository.components.heightNotation
import com.seltafen.repository.components.localUnit
import com.seltafen.repository.components.localUnitSystem
import com.seltafen.repository.data.SUBTYPES
import com.seltafen.repository.util.UnitUtils

class BodyFatCalculatorViewModel constructor(val app: Application, val preference: SharedPreferences) : BaseScopeViewModel(app) {
	/**
	 * Shared by every getFields call, which replaces its whole value each time.
	 */
	private val bodyFatFields = MutableLiveData<List<Cell>>()

	fun getFields(gender : String?, prefilledData : HashMap<SUBTYPES, Double?>) : LiveData<List<Cell>> {
		// Each measurement stays null when it is absent from the map; that later yields an empty
		// input field.
		var height  = prefilledData.get(SUBTYPES.HEIGHT)?.localUnit("height")?.heightNotation()
		var waist = prefilledData.get(SUBTYPES.WAIST)?.localUnit("length")
		var neck = prefilledData.get(SUBTYPES.NECK)?.localUnit("length")
		var hips = prefilledData.get(SUBTYPES.HIPS)?.localUnit("length")

		val list = ArrayList<Cell>()

		// The comparison is exact and case-sensitive, so any other value, null or empty adds the
		// gender picker.
		if (gender.isNullOrEmpty() || (gender != "Male" && gender != "Female")) {
			val genderList = ArrayList<String>()
			genderList.add(app.getString(R.string.genderMale))
			genderList.add(app.getString(R.string.genderFemale))
			list.add(UserInputCellSpinner("Gender", genderList))
		}

		// With metric units height is a free decimal input; otherwise it is a feet/inches spinner.
		if (localUnitSystem("height") == UnitSystem.METRIC.unitName) {
			// A whole value loses its suffix, e.g. "170.0" becomes "170"; any other value goes
			// through format(2).
			list.add(UserInputCell(app.getString(R.string.height), height?.run { if(this.endsWith(".0")) this.replace(".0","") else this.format(2) } ?: "", 0.toString(), UnitUtils.getUnitTypeFromUnitString("height").unit, UnitUtils.getUnitTypeFromUnitString("height"), textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL))
		} else {
			// Splits at the first apostrophe into at most two parts, e.g. 5'11" gives "5" and
			// "11\"".
			val heightArray: List<String>? = height?.split("'".toRegex(), 2)
			// The quote is stripped before parsing, and any missing or non-numeric part falls back
			// to 5.
			list.add(HeightSpinnerCell(app.getString(R.string.height), heightArray?.getOrNull(0)?.toIntOrNull() ?: 5, heightArray?.getOrNull(1)?.replace("\"","")?.toIntOrNull() ?: 5))
		}

		list.add(UserInputCell("Waist (at navel)", waist?.run { if(this.toString().endsWith(".0")) this.toString().replace(".0","") else this.format(2) } ?: "", 0.toString(), UnitUtils.getUnitTypeFromUnitString("length").unit, UnitUtils.getUnitTypeFromUnitString("length"), textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL))
		gender?.let {
			// This match ignores case, unlike the check that decides whether to show the gender
			// picker.
			if (it.equals("Female", true)) {
				list.add(getHipCell(hips))
			}
		}
		list.add(UserInputCell("Neck (at narrowest)", neck?.run { if(this.toString().endsWith(".0")) this.toString().replace(".0","") else this.format(2) } ?: "", 0.toString(), UnitUtils.getUnitTypeFromUnitString("length").unit, UnitUtils.getUnitTypeFromUnitString("length"), textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL))

		list.add(BaseButtonCell(app.getString(R.string.calculate)))
		// postValue delivers the list on the main thread later, so the returned LiveData may not
		// hold it yet.
		bodyFatFields.postValue(list)
		return bodyFatFields
	}

	fun getHipCell(hips : Double?): UserInputCell {
		return UserInputCell("Hip (at widest)", hips?.run { if(this.toString().endsWith(".0")) this.toString().replace(".0","") else this.format(2) } ?: "", 0.toString(), UnitUtils.getUnitTypeFromUnitString("length").unit, UnitUtils.getUnitTypeFromUnitString("length"), textInputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
	}

	fun bodyFatDataInPreference(waist: Double?, hips: Double?, neck: Double?) {
		// Null values are stored as empty strings, and apply writes asynchronously.
		preference.edit()
				.putString("waist_value", waist?.toString() ?: "")
				.putString("hip_value", hips?.toString() ?: "")
				.putString("neck_value", neck?.toString() ?: "")
				.apply()
	}

}
