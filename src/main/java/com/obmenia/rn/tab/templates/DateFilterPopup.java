/*
 * Shows a popup for choosing a date filter and reports the choice through FilterListener. The
 * choice is either one of five preset radio buttons or a custom start and end day picked in
 * dialogs. The current choice lives in selectedButton, startTime and endTime: picking a custom
 * date unchecks every preset, and picking a preset blanks the date labels. Apply turns that state
 * into a type index, a time range and a label, while Clear reports index -1. setFilter is called
 * after construction to restore an earlier choice.
 */
package com.obmenia.rn.tab.templates;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.template.component.DialogBuilder;

import app.binding.DateFilterBinding;
import app.ui.DateUtils;

import base.BasePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateFilterPopup extends BasePopupWindow {
    private final Context context;
    private final FilterListener listener;
    private final DateFilterBinding binding;
    private final List<RadioButton> radioButtons;

    /**
     * Both times are milliseconds, with 0 meaning not chosen. The pickers store endTime as the end
     * of its day and startTime as the start of its day.
     */
    private long endTime;
    private long startTime;
    /**
     * The checked preset, or null when no preset is checked.
     */
    private RadioButton selectedButton;

    public DateFilterPopup(Context context, int width, FilterListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
        setFocusable(true);
        // new ColorDrawable() has color 0, so the popup background is transparent.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_waiver_date_filter, null);
        binding = DateFilterBinding.bind(contentView);
        setContentView(contentView);

        binding.btnClear.setOnClickListener(this::onClearClick);
        binding.btnConfirm.setOnClickListener(this::onApplyClick);
        binding.tvDateStart.setOnClickListener(this::onStartDateClick);
        binding.tvDateEnd.setOnClickListener(this::onEndDateClick);

        // List order fixes the preset index, from rb_1 at index 0 to rb_5 at index 4. applyFilter
        // and setFilter both rely on this order.
        radioButtons = new ArrayList<>();
        radioButtons.add((RadioButton) contentView.findViewById(R.id.rb_1));
        radioButtons.add((RadioButton) contentView.findViewById(R.id.rb_2));
        radioButtons.add((RadioButton) contentView.findViewById(R.id.rb_3));
        radioButtons.add((RadioButton) contentView.findViewById(R.id.rb_4));
        radioButtons.add((RadioButton) contentView.findViewById(R.id.rb_5));
        for (final RadioButton radioButton : radioButtons) {
            // Each listener captures its own button and passes it along with the clicked view.
            radioButton.setOnClickListener(view -> onPresetSelected(radioButton, view));
        }

        // Clicks on the root view that no child handles dismiss the popup without applying
        // anything.
        contentView.setOnClickListener(this::onRootClick);
    }

    private void showEndDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        // With no end chosen, the picker opens on today.
        calendar.setTimeInMillis(endTime == 0 ? System.currentTimeMillis() : endTime);

        DialogBuilder dialog = new DialogBuilder(context);
        final DatePicker picker = createDatePicker();
        picker.setCalendarViewShown(false);
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // The end may not fall before the chosen start. While startTime is still 0, the minimum is
        // the epoch.
        picker.setMinDate(startTime);
        dialog.setContentView(picker);
        dialog.setPositiveButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A custom date replaces any preset, so applyFilter will take its custom
                        // branch.
                        uncheckAll();

                        dialogInterface.dismiss();

                        final int month = picker.getMonth();
                        final int day = picker.getDayOfMonth();
                        final int year = picker.getYear();
                        calendar.set(year, month, day);
                        endTime = DateUtils.getDayEnd(calendar.getTimeInMillis());
                        binding.tvDateEnd.setText(DateUtils.formatMonthDayYear(endTime));
                    }
                }
        );

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showStartDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime == 0 ? System.currentTimeMillis() : startTime);

        DialogBuilder dialog = new DialogBuilder(context);
        final DatePicker picker = createDatePicker();
        picker.setCalendarViewShown(false);
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        // The start is capped only once an end exists, since a max date of 0 would block every
        // later date.
        if (endTime != 0) {
            picker.setMaxDate(endTime);
        }
        dialog.setContentView(picker);
        dialog.setTitle(context.getString(R.string.dates));
        dialog.setPositiveButton(null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        uncheckAll();

                        dialogInterface.dismiss();

                        final int month = picker.getMonth();
                        final int day = picker.getDayOfMonth();
                        final int year = picker.getYear();
                        calendar.set(year, month, day);
                        startTime = DateUtils.getDayStart(calendar.getTimeInMillis());
                        binding.tvDateStart.setText(DateUtils.formatMonthDayYear(startTime));
                    }
                }
        );

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void clearFilter() {
        dismiss();
        // Index -1 with zero times and no label means no filter.
        listener.onFilterSelected(-1, 0, 0, null);
    }

    private void uncheckAll() {
        // Clearing selectedButton matters as much as unchecking the buttons, because applyFilter
        // branches on it.
        selectedButton = null;
        for (RadioButton btn : radioButtons) {
            btn.setChecked(false);
        }
    }

    // Preset indices 0-4 match the radio buttons; 5 is a custom date range
    private void applyFilter() {
        // With neither date set, the filter is cleared. With both set and the end not before the
        // start, the range is applied as index 5. With only one date set, or the end before the
        // start, nothing happens and the popup stays open. Example: start chosen and end still 0
        // fails 0 >= startTime, so Apply does nothing.
        if (selectedButton == null) {
            if (endTime > 0 || startTime > 0) {
                if (endTime >= startTime && startTime > 0) {
                    dismiss();
                    listener.onFilterSelected(5, startTime, endTime, null);
                }
            } else {
                clearFilter();
            }
        } else {
            dismiss();

            long todayStart = DateUtils.getTodayStart();
            // The last millisecond of today, taking a day as 86,400,000 ms.
            long todayEnd = todayStart + 86400000L - 1L;
            // Position in the list order set up in the constructor.
            int selectedIndex = radioButtons.indexOf(selectedButton);
            switch (selectedIndex) {
                case 0:
                    startTime = todayStart;
                    endTime = todayEnd;
                    break;
                case 1:
                    // The range runs from yesterday's start up to the millisecond before todayStart.
                    startTime = todayStart - 86400000L;
                    endTime = todayStart - 1L;
                    break;
                case 2:
                    // 604,800,000 ms is seven days, so this range starts at the last millisecond
                    // of the day seven days back and runs through the end of today.
                    startTime = todayEnd - 604800000L;
                    endTime = todayEnd;
                    break;
                case 3:
                    // 2,592,000,000 ms is thirty days, counted back from the end of today in the
                    // same way.
                    startTime = todayEnd - 2592000000L;
                    endTime = todayEnd;
                    break;
                case 4:
                    startTime = DateUtils.getMonthStart();
                    endTime = todayEnd;
                    break;
                default:
                    break;
            }

            // The preset's button text becomes the label; custom ranges pass null instead.
            listener.onFilterSelected(selectedIndex, startTime, endTime, this.selectedButton.getText().toString());
        }
    }

    private DatePicker createDatePicker() {
        return (DatePicker) LayoutInflater.from(context).inflate(R.layout.date_picker, null);
    }

    private void onPresetSelected(final RadioButton radioButton, View view) {
        // Choosing a preset blanks the custom date labels. startTime and endTime are overwritten
        // only when a preset is applied.
        binding.tvDateStart.setText(null);
        binding.tvDateEnd.setText(null);
        for (RadioButton btn : radioButtons) {
            // The clicked button is left alone so its own checked state stands.
            if (btn == view) {
                continue;
            }

            btn.setChecked(false);
            btn.setTag(null);
        }

        // Clicking the selected preset again unchecks it. A RadioButton click only ever checks, so
        // the uncheck has to happen here.
        if (radioButton == selectedButton) {
            radioButton.setChecked(false);
            selectedButton = null;
        } else {
            selectedButton = radioButton;
        }
    }

    public DateFilterPopup setFilter(int typeIndex, long start, long end) {
        // Indices 0 to 4 recheck a preset, and 5 restores a custom range, showing only the dates
        // that are non-zero. Any other value, such as -1, leaves the popup as built.
        if (typeIndex <= 4 && typeIndex > -1) {
            selectedButton = radioButtons.get(typeIndex);
            selectedButton.setChecked(true);
        } else if (typeIndex == 5) {
            startTime = start;
            endTime = end;
            if (start > 0) {
                binding.tvDateStart.setText(DateUtils.formatMonthDayYear(start));
            }
            if (end > 0) {
                binding.tvDateEnd.setText(DateUtils.formatMonthDayYear(end));
            }
        }

        return this;
    }

    private void onRootClick(View v) {
        dismiss();
    }

    private void onClearClick(View view) {
        clearFilter();
    }

    private void onApplyClick(View view) {
        applyFilter();
    }

    private void onStartDateClick(View view) {
        showStartDatePicker();
    }

    private void onEndDateClick(View view) {
        showEndDatePicker();
    }

    /**
     * typeIndex is -1 when cleared, 0 to 4 for a preset with its button text as label, and 5 for a
     * custom range with a null label.
     */
    public interface FilterListener {
        void onFilterSelected(int typeIndex, long start, long end, @Nullable String label);
    }
}
