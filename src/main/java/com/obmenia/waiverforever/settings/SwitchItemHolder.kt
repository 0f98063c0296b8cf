/*
 * Binds a switch and its row to a boolean shared preference. The switch starts at the stored
 * value, or at the default when nothing is stored. Every later change is written back, and a tap
 * on the row toggles the switch. Subclasses react in onValueChanged. Callers can use
 * setSuppressCallback to stop that hook during setChecked, while the change is still saved.
 */
package com.obmenia.waiverforever.settings

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import com.obmenia.waiverforever.utils.SharedPrefUtils

open class SwitchItemHolder(
    itemView: View, switchButton: Switch, sharedPreferencesKey: String,
    defaultValue: Boolean
) {

    private val itemView: View
    private val switchButton: Switch
    private val sharedPreferencesKey: String
    private val defaultValue: Boolean
    /**
     * When true, switch changes are still saved but onValueChanged is skipped.
     */
    private var suppressCallback: Boolean = false

    init {
        this.itemView = itemView
        this.switchButton = switchButton
        this.sharedPreferencesKey = sharedPreferencesKey
        this.defaultValue = defaultValue
        val savedValue = SharedPrefUtils.getBoolean(itemView.context,sharedPreferencesKey,defaultValue)
        // The state is set before the listener is attached, so loading the initial value neither
        // writes it back nor calls onValueChanged.
        switchButton.setChecked(savedValue)
        switchButton.setOnCheckedChangeListener{ b, ch -> this.onSwitchChanged(b,ch) }
        itemView.setOnClickListener { v -> this.onItemClicked(v) }
    }

    private fun onSwitchChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SharedPrefUtils.setBoolean(itemView.context, sharedPreferencesKey, isChecked)
        if (!suppressCallback) {
            this.onValueChanged(isChecked)
        }
    }

    private fun onItemClicked(v: View?) {
        // performClick toggles the switch through its own listener, so a tap on the row saves and
        // notifies exactly like a tap on the switch.
        switchButton.performClick()
    }

    protected open fun onValueChanged(isChecked: Boolean) {
        // 子类重写
    }

    fun setChecked(isChecked: Boolean) {
        // CompoundButton fires the listener only when the state actually changes, so setting the
        // current value saves nothing.
        switchButton.setChecked(isChecked)
    }

    fun setSuppressCallback(suppress: Boolean) {
        this.suppressCallback = suppress
    }
}
