package it.avis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Single-choice list. Choosing a row reports onItemSelected with its index and closes the dialog;
 * "Annulla" reports nothing. The listener is kept in a field, the rest in the arguments.
 */
public class ListDialog extends DialogFragment
{
	private DialogListener mListener;

	public static ListDialog newInstance(CharSequence[] items, String title, int checked, DialogListener listener)
	{
		ListDialog df = new ListDialog();
		Bundle args = new Bundle();
		args.putCharSequenceArray("items", items);
		args.putString("title", title);
		args.putInt("checked", checked);
		df.setArguments(args);
		df.mListener = listener;
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setSingleChoiceItems(args.getCharSequenceArray("items"), args.getInt("checked"), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (mListener != null)
							mListener.onItemSelected(which);
						dismiss();
					}
				})
				.setNegativeButton("Annulla", null)
				.create();
	}
}
