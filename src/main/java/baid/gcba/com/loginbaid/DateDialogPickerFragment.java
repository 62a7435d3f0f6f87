/*
 * Dialog fragment showing a themed date picker that reports the chosen date back to the fragment
 * itself.
 */
package baid.gcba.com.loginbaid;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DateDialogPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public DateDialogPickerFragment() {
        // Required empty public constructor
    }

    /**
     * Attaches an empty argument bundle, so the starting date comes only from onCreateDialog.
     */
    public static DateDialogPickerFragment newInstance() {
        Bundle args = new Bundle();
        DateDialogPickerFragment fragment = new DateDialogPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker starts at January 1st, 1980
        int year = 1980;
        // Calendar months count from zero, as DatePickerDialog expects, so JANUARY is 0 while the
        // day stays one-based.
        int month = Calendar.JANUARY;
        int day = 1;


        //Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.MyDatePickerDialogTheme, this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
    }

}
