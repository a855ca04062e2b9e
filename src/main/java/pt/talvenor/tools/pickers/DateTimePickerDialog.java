package pt.talvenor.tools.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker shown in the given fragment manager, starting at the given date and allowing no
 * earlier day than minDate. The picked day goes to the listener together with the picker id and
 * the start date's time of day. Its buttons take the given colour.
 */
public class DateTimePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int picker, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second);
        void onCancelTimeSet(int picker);
    }

    private static final String TAG = "DateTimePickerDialog";

    private int picker;
    private Calendar date;
    private Calendar minDate;
    private int color;
    private OnDateTimeSetListener listener;

    /**
     * Shows the picker now; with no fragment manager nothing is shown.
     */
    public static DateTimePickerDialog newInstanceDate(int picker, Calendar date, Calendar minDate, FragmentManager fragmentManager,
                                                       int color, OnDateTimeSetListener listener) {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.picker = picker;
        dialog.date = date != null ? date : Calendar.getInstance();
        dialog.minDate = minDate;
        dialog.color = color;
        dialog.listener = listener;
        if (fragmentManager != null) dialog.show(fragmentManager, TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the picker's settings and listener when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (date == null) date = Calendar.getInstance();
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (minDate != null) dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (color == 0) return;
                if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
                if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
            }
        });
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (listener != null) {
            listener.onDateTimeSet(picker, year, month, dayOfMonth,
                    date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.SECOND));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) listener.onCancelTimeSet(picker);
    }

    @Override
    public void onDestroyView() {
        // A retained dialog fragment would otherwise lose its dialog on rotation.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
