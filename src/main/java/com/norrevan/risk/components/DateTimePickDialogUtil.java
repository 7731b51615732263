package com.norrevan.risk.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Picks a date and time, starting from initDateTime ("yyyy-MM-dd HH:mm:ss"; an unreadable value
 * starts from now). The seconds are kept from the initial value.
 */
public class DateTimePickDialogUtil {

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Activity activity;
    private Calendar calendar = Calendar.getInstance();

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        try {
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog; "确定" writes the picked value to inputDate in "yyyy-MM-dd HH:mm:ss".
     */
    public AlertDialog dateTimePickDialog(final TextView inputDate) {
        // Holo pickers are spinners, small enough to show both in one dialog. The Current* calls
        // are used because setHour and getHour need API 23, and the app starts at 21.
        ContextThemeWrapper holo = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog);
        final DatePicker datePicker = new DatePicker(holo);
        datePicker.setCalendarViewShown(false);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(holo);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);

        return new AlertDialog.Builder(activity)
                .setTitle(format.format(calendar.getTime()))
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        inputDate.setText(format.format(calendar.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
