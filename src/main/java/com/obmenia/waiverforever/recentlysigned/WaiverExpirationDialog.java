/*
 * Edits a waiver's expiration time in a dialog and saves it to the server. Separate date and time
 * pickers each update the pending expiration field and refresh the two labels. Save sends that
 * value, and the clear button sets it to 0 and sends that. Subclasses supply the progress display
 * and learn when a save finishes and which value was stored. A value of 0 or less means no
 * expiration.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.app.Activity;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import app.api.WaiverApi;
import app.network.LifecycleCallback;
import app.ui.DateUtils;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;

import java.util.Calendar;

import retrofit2.Call;

public abstract class WaiverExpirationDialog {
    private final String waiverId;
    private final TextDialog dialog;
    private final TextView dateText;
    private final TextView timeText;
    /**
     * Pending value in epoch milliseconds, changed by the pickers and compared with
     * originalExpiration before any request is made.
     */
    private long expiration;
    private final long originalExpiration;

    private final Activity activity;
    public WaiverExpirationDialog(Activity activity, String waiverId, long originalExpiration) {
        this.activity=activity;
        this.waiverId = waiverId;
        this.originalExpiration = originalExpiration;
        expiration = originalExpiration;
        dialog = new TextDialog(activity) {
            @Override
            protected int getLayoutResId() {
                return R.layout.custom_dialog_ios_style_2;
            }
        };
        dialog.setTitleRes(R.string.set_expiration_title);
        dialog.setContentLayout(R.layout.dialog_set_waiver_expiration);
        dialog.setIconVisible(true);

        dateText = dialog.getContentView().findViewById(R.id.tv_date);
        timeText = dialog.getContentView().findViewById(R.id.tv_time);


        // One Runnable is given to both pickers, so each refreshes both labels after it changes
        // the value.
        Runnable updateLabel= ()->refreshLabels();
        dialog.getContentView().findViewById(R.id.fl_date).setOnClickListener(v->onDateClick(activity,updateLabel,v));
        dialog.getContentView().findViewById(R.id.fl_time).setOnClickListener(v->onTimeClick(activity,updateLabel,v));
        dialog.setPositiveButton(R.string.save,this::onSaveClicked);
        dialog.setNegativeButton(R.string.cancel_expiration,this::onClearClicked);
        // Runs last because it needs dateText and timeText, which are set above.
        refreshLabels();
    }




    //显示日期对话框
    private void showDatePicker(Activity activity, Runnable onSet) {
        final DatePicker datePicker = (DatePicker) LayoutInflater.from(activity).inflate(R.layout.date_picker, null);
        datePicker.setCalendarViewShown(false);
        final Calendar calendar = Calendar.getInstance();
        // With no expiration set, the picker starts at the current moment.
        calendar.setTimeInMillis(expiration<=0?System.currentTimeMillis(): expiration);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        //限制一下日期，最多3年
        final Calendar now = Calendar.getInstance();
        // The picker's maximum is three years from now, counted from the current time, not from
        // the stored value.
        now.set(Calendar.YEAR, now.get(Calendar.YEAR) + 3);
        datePicker.setMaxDate(now.getTimeInMillis());

        TextDialog d = new TextDialog(activity);
        d.setContentView(datePicker);
        // The same calendar is reused on Done, so the time of day it took from expiration is kept;
        // for example, a value at 14:30 stays at 14:30 on the newly picked day.
        d.setPositiveButton(R.string.done, (dialog, which) -> onDateSet(calendar, datePicker, onSet, dialog, which));
        d.show();
    }

    //显示时间对话框
    private void showTimePicker(Activity activity, Runnable onSet) {
        TimePicker timePicker = (TimePicker) LayoutInflater.from(activity).inflate(R.layout.time_picker, null);
        // Follows the system 12/24-hour setting; any value other than "24", including none, gives
        // the 12-hour view.
        timePicker.setIs24HourView("24".equals(Settings.System.getString(activity.getContentResolver(), Settings.System.TIME_12_24)));

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expiration<=0?System.currentTimeMillis(): expiration);

        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        TextDialog d = new TextDialog(activity);
        d.setContentView(timePicker);
        d.setPositiveButton(R.string.done, (dialog, which) -> onTimeSet(calendar, timePicker, onSet, dialog, which));
        d.show();
    }


    private void onDateSet(Calendar calendar, DatePicker picker, Runnable onSet, DialogInterface dialog, int which) {
        calendar.set(Calendar.YEAR, picker.getYear());
        calendar.set(Calendar.MONTH, picker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
        expiration = calendar.getTimeInMillis();
        onSet.run();
    }

    private void onTimeSet(Calendar calendar, TimePicker picker, Runnable onSet, DialogInterface dialog, int which) {
        // Only hour and minute change; the date, seconds and milliseconds from the calendar's
        // starting value are carried over.
        calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
        expiration = calendar.getTimeInMillis();
        onSet.run();
    }

    private boolean onClearClicked() {
        // Zero marks no expiration; if the original was already 0, the dialog just closes without
        // a request.
        expiration = 0;
        saveExpiration();
        return true;
    }

    private void saveExpiration(){

        // An unchanged value skips the network call and only closes the dialog.
        if (expiration == originalExpiration) {
            dialog.dismiss();
            return;
        }

        showProgress();
        // On failure the dialog stays open and only onSaveFinished runs; on success the dialog
        // closes, onSaveFinished runs, and then onExpirationSaved gets the current expiration
        // field.
        WaiverApi.setWaiverExpiry(waiverId, expiration, new LifecycleCallback<EmptyResponse>(activity){

            @Override
            public void showError(@NonNull Call<EmptyResponse> call, @NonNull ErrorInfo errorInfo) {
                super.showError(call, errorInfo);
                onSaveFinished();
            }

            @Override
            public void onAttachedSuccess(@NonNull Call<EmptyResponse> call, @NonNull EmptyResponse response) {
                super.onAttachedSuccess(call, response);
                dialog.dismiss();
                onSaveFinished();
                onExpirationSaved(expiration);
            }
        });

    }

    /**
     * Called just before the save request is sent; onSaveFinished follows on both success and
     * failure.
     */
    protected abstract void showProgress();

    private void refreshLabels() {
        // Values of 0 or less blank both labels instead of formatting a time.
        if (expiration <= 0) {
            dateText.setText(null);
            timeText.setText(null);
        } else {
            dateText.setText(DateUtils.formatMonthDayYear(expiration));
            timeText.setText(DateUtils.formatTime(expiration));
        }
    }

    public void show() {
        dialog.show();
    }

    protected abstract void onExpirationSaved(long expiration);

    protected abstract void onSaveFinished();

    private void onDateClick(Activity activity, Runnable updateLabel, View v) {
        showDatePicker(activity,updateLabel);
    }
    private void onTimeClick(Activity activity, Runnable updateLabel, View v) {
        showTimePicker(activity,updateLabel);
    }

    private boolean onSaveClicked() {
        saveExpiration();
        return true;
    }
}
