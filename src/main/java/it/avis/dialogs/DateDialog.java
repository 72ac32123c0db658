package it.avis.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker opened on the given date. Setting a date reports onDateSelected with the picker's
 * 0-based month; cancelling reports nothing. Title, date and listener are fields set before
 * showing.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
	private String mTitle;
	private Calendar mDate;
	private DialogListener mListener;

	public void setTitle(String title)
	{
		mTitle = title;
	}

	public void setDate(Calendar date)
	{
		mDate = date;
	}

	public void setListener(DialogListener listener)
	{
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Without a date the picker opens on today.
		Calendar date = mDate != null ? mDate : Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		if (mTitle != null)
			dialog.setTitle(mTitle);
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
	{
		if (mListener != null)
			mListener.onDateSelected(year, month, dayOfMonth);
	}
}
