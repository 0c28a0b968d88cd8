/*
 * Dialog for choosing an hour and minute, in 24-hour mode, for a ChatMessage. setTimeViews must be
 * called before the dialog is shown, since onCreateDialog reads the message's current time. On
 * confirmation the new time is written into the message and shown as HH:mm in the given text view.
 */
package com.ixriria.chatgeneratorforwhatsapp;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixriria.chatgeneratorforwhatsapp.model.ChatMessage;

import java.text.DecimalFormat;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Both stay null until setTimeViews; creating the dialog or setting a time before that throws
     * NullPointerException.
     */
    ChatMessage timeSource = null;
    TextView timeText = null;

    public  void setTimeViews(ChatMessage t, TextView tv){
        timeSource = t;
        timeText = tv;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the message's time as the default values for the picker
        int hour = timeSource.getHour();

        int minute = timeSource.getMinute();

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, true);

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // setHour and setMinute exist from API 23; older versions use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23 ){
            view.setHour(hourOfDay);
            view.setMinute(minute);
        }
        else{
            view.setCurrentHour(hourOfDay);
            view.setCurrentMinute(minute);
        }
        // The "00" pattern pads to two digits, e.g. hour 9 and minute 5 give "09:05".
        DecimalFormat formatter = new DecimalFormat("00");
        String ora = formatter.format(hourOfDay);
        String minuti = formatter.format(minute);
        timeText.setText(ora+":"+minuti);

        // The message is updated after the label, so both show the same chosen time.
        timeSource.setHour(hourOfDay);
        timeSource.setMinute(minute);
    }
}
