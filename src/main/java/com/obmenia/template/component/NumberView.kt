/*
 * Shows an editable decimal number stored under "value" in the field's JSON data. setJSONObject
 * displays the value rounded half-up to "decimal_places" and, unless the field is read-only, makes
 * a tap open a dialog for a signed decimal. Confirming the dialog writes the parsed number back to
 * the JSON and re-validates. applyDefaults fills "value" from "default_value" before any value
 * exists.
 */
package com.obmenia.template.component

import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import com.obmenia.waiverforever.R
import json.JsonData
import databinding.NumberBinding
import java.math.BigDecimal
import java.math.RoundingMode

class NumberView(context: Context, attr: AttributeSet?) :
    BaseView(context, attr) {

    private val bd: NumberBinding

    init {
        // Inflating with attachToRoot true puts the layout inside this view, which
        // NumberBinding.bind then reads.
        LayoutInflater.from(context).inflate(R.layout.number, this, true)
        bd = NumberBinding.bind(this)
        bindViews()
    }

    private val decimalPlaces: Int
        get() = jsonCopy.optInt("decimal_places")

    private fun setupClickListener() {
        if (readOnly) return

        // Registered from setJSONObject, so read-only is checked only after data has been set.
        setOnClickListener(this::showEditor)
    }

    private fun showEditor(v: View) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_number_input, null)
        val editText = view.findViewById<EditText>(R.id.dialog_edit_text)
        editText.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Starts from the displayed text, not the raw JSON value, so the dialog shows the rounded
        // form.
        editText.setText(bd.editText.text)

        val builder = DialogBuilder(context)
        builder.setTitle(titleView.text)
        builder.setContentView(view)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            dialog.dismiss()
            // An empty entry keeps the old value, but validation still runs below.
            if (editText.text.toString().isNotEmpty()) {
                // Text that is not a number is stored as 0, and it is stored without rounding to
                // decimal_places.
                val bigDecimal =
                    editText.text.toString().toBigDecimalOrNull() ?: BigDecimal(0)
                getJSONObject().put("value", bigDecimal)
                bd.editText.setText(bigDecimal.toPlainString())
            }

            validateAndNotify()
        }
        builder.setCanceledOnTouchOutside(false)
        builder.show()
        editText.requestFocus()
    }

    override fun setJSONObject(jsonObject: JsonData) {
        super.setJSONObject(jsonObject)

        val strValue = jsonObject.optString("value")
        if (!strValue.isNullOrEmpty()) {
            // Any scale of zero or below rounds to a whole number; for example, "3.145" shows as
            // 3.15 with 2 places and as 3 with 0.
            val scale = decimalPlaces

            val bigDecimal = strValue.toBigDecimalOrNull() ?: BigDecimal(0)
            val bigDecimal2 =
                if (scale > 0)
                    bigDecimal.setScale(scale, RoundingMode.HALF_UP)
                else
                    bigDecimal.setScale(0, RoundingMode.HALF_UP)
            // Only the display is rounded here, and toPlainString avoids exponent forms such as
            // 1E+3.
            bd.editText.setText(bigDecimal2.toPlainString())
        }

        setupClickListener()
    }

    override fun validate(): Boolean {
        val validateResult = validateField()
        if (validateResult.isValidate) {
            bd.editText.setBackgroundResource(validFieldBackgroundResource)
        } else {
            bd.editText.setBackgroundResource(invalidFieldBackgroundResource)
        }
        setErrorTip(validateResult.message)
        return validateResult.isValidate
    }

    /**
     * Filled-ness follows the JSON value, not the text on screen.
     */
    override fun isFilled(): Boolean = !TextUtils.isEmpty(getJSONObject().optString("value"))

    override fun applyDefaults(jsonObject: JsonData) {
        // An existing value, even an empty one, blocks the default.
        if (jsonObject.has("value")) return
        val defaultValueStr = jsonObject.optString("default_value")
        if (!defaultValueStr.isNullOrEmpty() && !jsonObject.isNull("default_value")) {
            val scale = jsonObject.optInt("decimal_places")
            val bigDecimal = defaultValueStr.toBigDecimalOrNull() ?: BigDecimal(0)
            // The rounding matches setJSONObject; for example, default "2.5" with 0 places is
            // stored as 3.
            val bigDecimal2 = if (scale > 0)
                bigDecimal.setScale(scale, RoundingMode.HALF_UP)
            else
                bigDecimal.setScale(0, RoundingMode.HALF_UP)
            jsonObject.put("value", bigDecimal2)
        }
    }

    override fun getKeys(): List<String> = listOf("value")
}
