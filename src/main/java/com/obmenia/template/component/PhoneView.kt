/*
 * Shows a phone-number form field with an optional country dialling-code prefix, backed by a JSON
 * object. refreshView reads the "country_code" and "phone" values through getJSONObject and the
 * display flags through jsonCopy. Tapping an editable field opens PhoneEditDialog, which writes
 * "phone" back. Tapping the code opens ChooseCountryCodeDialog, whose list of regions is built
 * from the available locales and sorted by English name with a letter index bar. Both dialogs
 * write to the data, then call refreshView and then validateAndNotify. setJSONObject must run
 * before refreshView so that the data is in place.
 */
package com.obmenia.template.component

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmenia.template.ColorRes2
import com.obmenia.template.DrawableIds
import com.obmenia.template.LayoutIds
import com.obmenia.template.StringIds
import com.obmenia.template.ViewIds
import com.json.JSONException
import databinding.PhoneBinding
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView
import json.JsonData
import mobile.Mobile
import java.util.Arrays
import java.util.Locale

class PhoneView(context: Context, attrs: AttributeSet?) : BaseView(context, attrs) {
    private val binding: PhoneBinding
    private val phoneField: TextView
    /**
     * Cached by refreshView from "country_code" and read by PhoneEditDialog when it opens.
     */
    private var countryCode: String? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(LayoutIds.view_phone, this, true)

        binding = PhoneBinding.bind(this)
        bindViews()

        phoneField = findViewById(ViewIds.phoneField)

        binding.tvCountryCode.setOnClickListener{
            // Does nothing when custom codes are turned off or the field is read-only.
            if(!isCustomCountryCodeEnabled()) return@setOnClickListener

            ChooseCountryCodeDialog(context){ code ->
                getJSONObject().put("country_code", code)
                // Both keys get the chosen region code. The view is redrawn before validation so
                // the prefix shows the new code.
                getJSONObject().put("custom_country_code", code)
                refreshView()
                validateAndNotify()
            }.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshView(){
        // Display flags come from jsonCopy, while the values shown come from getJSONObject.
        val isShowCountryCode = jsonCopy.optBoolean("show_country_code")

        binding.tvCountryCode.isVisible = isShowCountryCode && !readOnly
        binding.vSeparateLine.isVisible = isShowCountryCode && !readOnly

        countryCode = getJSONObject().optString("country_code")
        val phone = getJSONObject().getString("phone")
        var phoneText = phone

        if(TextUtils.isEmpty(countryCode)) {
            binding.tvCountryCode.text = null
        } else {
            binding.tvCountryCode.text = "+" + Mobile.getCountryCodeForRegion(countryCode)

            // In read-only mode the code view is hidden (see above), so the prefix is joined into
            // the number instead. For example, phone "5551234" becomes "+<code> 5551234".
            if(readOnly && isShowCountryCode && !phoneText.isNullOrEmpty()){
                phoneText = "${binding.tvCountryCode.text} $phoneText"
            }
        }

        phoneField.text = phoneText

        if(isCustomCountryCodeEnabled() && !readOnly){
            binding.tvCountryCode.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                DrawableIds.ic_arrow_down,
                0)
        } else {
            // Passing nulls removes the drop-down arrow that the branch above adds.
            binding.tvCountryCode.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun isCustomCountryCodeEnabled(): Boolean {
        return jsonCopy.optBoolean("enable_custom_country_code") && !readOnly
    }

    override fun isFilled(): Boolean {
        // Any non-empty "phone" string counts as filled, including one made only of spaces.
        return !TextUtils.isEmpty(getJSONObject().optString("phone"))
    }

    override fun validate(): Boolean {
        // The result's isValidate flag picks the field background, and its message becomes the
        // error tip.
        val result = validateField()

        phoneField.setBackgroundResource(
            if(result.isValidate) validFieldBackgroundResource else invalidFieldBackgroundResource
        )
        setErrorTip(result.message)
        return result.isValidate
    }

    override fun applyDefaults(jsonObject: JsonData) {
        // Fills "phone" only when the key is missing, so an existing empty value is kept rather
        // than replaced by "default_value".
        if(!jsonObject.has("phone")){
            jsonObject.put("phone", jsonObject.optString("default_value"))
        }
    }

    override fun setJSONObject(data: JsonData) {
        // The superclass stores the data first, so that refreshView reads the new object.
        // setJSONObject catches any JSONException thrown during the refresh.
        super.setJSONObject(data)

        try {
            refreshView()
            if (!readOnly){
                // Opens the editor only for editable fields. Each call sets a new listener in
                // place of the previous one.
                setOnClickListener {
                    PhoneEditDialog(this@PhoneView).show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private class ChooseCountryCodeDialog(private val context: Context, val onSelected: (String) -> Unit) {
        private fun styleIndexBar(view: IndexFastScrollRecyclerView) {
            view.setIndexBarColor(ColorRes2.index_bar_background)
            view.setIndexBarTransparentValue(1.0f)
            view.setIndexBarStrokeVisibility(false)
            view.setIndexBarTextColor(ColorRes2.index_bar_text)
        }

        fun show() {
            val dialog = BaseDialog(context)
            val view = LayoutInflater.from(context).inflate(LayoutIds.dialog_choose_country_code, null)
            val indexFastScrollRecyclerView = view.findViewById<IndexFastScrollRecyclerView>(ViewIds.rv_country_codes)
            styleIndexBar(indexFastScrollRecyclerView)
            indexFastScrollRecyclerView.layoutManager = LinearLayoutManager(context)

            // A tap closes the dialog first and then hands the region code to the caller.
            indexFastScrollRecyclerView.adapter = RecyclerViewAdapter {
                dialog.dismiss()
                onSelected(it)
            }

            dialog.setTitle(context.getString(StringIds.choose_country_code))
            dialog.setContent(view)
            dialog.setCancelableOnTouchOutside(false)
            dialog.show()

        }
    }

    private class RecyclerViewAdapter(private val onSelected: (String) -> Unit) : RecyclerView.Adapter<CountryViewHolder>(), SectionIndexer {
        /**
         * Orders countries by their English display name, not by region code.
         */
        private class CountryNameComparator : Comparator<Pair<String, String>> {
            override fun compare(o1: Pair<String, String>, o2: Pair<String, String>): Int {
                return compareValues(o1.second, o2.second)
            }
        }

        /**
         * Pairs of (region code, English display name), one entry for each distinct region.
         */
        private val countries = mutableListOf<Pair<String, String>>()
        private val sectionLetters: MutableList<String> = mutableListOf()
        /**
         * sectionPositions[i] is the row of the first country whose name starts with the i-th
         * letter found during the fold.
         */
        private val sectionPositions = mutableListOf<Int>()

        init {
            val countryCodes = mutableSetOf<String>()
            // Skips locales without a region, regions already listed and numeric region codes.
            Locale.getAvailableLocales().asSequence().filterNot {
                // The set removes repeats: locales such as en_US and es_US add "US" only once.
                // Numeric area codes are left out as well.
                it.country.isNullOrEmpty() || countryCodes.contains(it.country) || TextUtils.isDigitsOnly(it.country)
            }.forEach {
                countryCodes.add(it.country)
                countries.add(
                    Pair(
                        it.country,
                        it.getDisplayCountry(Locale.ENGLISH)
                    )
                )
            }

            if(countries.size > 1){
                countries.sortWith(CountryNameComparator())
            }

            // The fold's result is thrown away; the fold fills sectionLetters and sectionPositions
            // in place. For example, Albania, Algeria, Bahamas gives letters A and B at rows 0 and
            // 2. Each display name must be non-empty for [0] to work.
            countries.foldIndexed(sectionLetters) { index, acc, pair ->
                val char = pair.second[0].toString().uppercase()
                if(!acc.contains(char)){
                    acc.add(char)
                    sectionPositions.add(index)
                }
                acc
            }

            sectionLetters.sort()
        }

        override fun getSections() = sectionLetters.toTypedArray()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountryViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.item_simple, parent, false)

            return CountryViewHolder(view, onSelected)
        }

        override fun onBindViewHolder(holder: CountryViewHolder, position: Int) {
            holder.bind2(countries[position].first, countries[position].second)
        }

        override fun getItemCount(): Int {
            return countries.size
        }

        override fun getPositionForSection(sectionIndex: Int): Int {
            // Used by the index bar to jump to the first row of the tapped letter.
            return sectionPositions[sectionIndex]
        }

        override fun getSectionForPosition(position: Int): Int {
            return 0
        }
    }

    private class CountryViewHolder(itemView: View, private val onSelected: (String) -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // The tag holds the region code stored by bind2, so the click reports the code
                // rather than the name.
                onSelected(itemView.tag.toString())
            }
        }

        /**
         * A null name falls back to showing the region code.
         */
        fun bind2(countryCode: String, countryName: String?){
            itemView.tag = countryCode
            itemView.findViewById<TextView>(ViewIds.tv_name).text = countryName ?: countryCode
            itemView.findViewById<TextView>(ViewIds.tv_code).text = "+" + Mobile.getCountryCodeForRegion(countryCode)
        }
    }

    private class PhoneEditDialog(private val phoneView: PhoneView) {
        private lateinit var contentView: View
        private lateinit var etPhone: EditText
        private var countryCode: String? = null

        /**
         * Closes the dialog before writing "phone" and redrawing. validateAndNotify runs even if
         * the write throws.
         */
        private fun onSaveClicked(di: DialogInterface, i: Int) {
            di.dismiss()

            val phone = etPhone.text.toString()

            try {
                phoneView.getJSONObject().put("phone", phone)
                phoneView.refreshView()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            phoneView.validateAndNotify()
        }

        fun show() {
            countryCode = phoneView.countryCode

            contentView = LayoutInflater.from(phoneView.context).inflate(LayoutIds.phone_cell_dialog, null)
            etPhone = contentView.findViewById(ViewIds.et_phone)
            // The editor opens only for editable fields, where phoneField holds the bare number
            // without a code prefix.
            etPhone.setText(phoneView.phoneField.text)

            phoneView.setHint(etPhone, phoneView.resources.getString(StringIds.phone_hint))

            val builder = DialogBuilder(phoneView.context)
            builder.setTitle(phoneView.titleView.text)
            builder.setContentView(contentView)
            // The method reference fits DialogInterface.OnClickListener, which takes (dialog,
            // which).
            builder.setPositiveButton(StringIds.confirm, this::onSaveClicked)
            builder.setCanceledOnTouchOutside(false)
            builder.show()

            // Focus is requested after show so the field is active once the dialog is on screen.
            etPhone.requestFocus()
        }
    }

    companion object {
        /**
         * Copies "country_code" into "custom_country_code" only when that key is absent; existing
         * values are left unchanged.
         */
        fun applyCustomCountryDefault(config: JsonData) {
            if (!config.has("custom_country_code")) {
                config.put("custom_country_code", config.optString("country_code"))
            }
        }
    }

    override fun getKeys(): List<String> {
        // "phone" is the only data key this view reads and writes.
        return Arrays.asList("phone")
    }
}
