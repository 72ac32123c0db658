package it.avis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

/**
 * Text field prefilled with a value. "OK" reports onTextChanged with the typed text; "Annulla"
 * reports nothing. The listener is kept in a field, the rest in the arguments.
 */
public class TextDialog extends DialogFragment
{
	private DialogListener mListener;

	public static TextDialog newInstance(String text, String title, int inputType, DialogListener listener)
	{
		TextDialog df = new TextDialog();
		Bundle args = new Bundle();
		args.putString("text", text);
		args.putString("title", title);
		args.putInt("inputType", inputType);
		df.setArguments(args);
		df.mListener = listener;
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Bundle args = getArguments();
		int inputType = args.getInt("inputType");
		// Callers may pass a bare text variation (e.g. TYPE_TEXT_VARIATION_EMAIL_ADDRESS), which
		// only takes effect within the text class.
		if ((inputType & InputType.TYPE_MASK_CLASS) == 0)
			inputType |= InputType.TYPE_CLASS_TEXT;

		final EditText edit = new EditText(getActivity());
		edit.setInputType(inputType);
		edit.setText(args.getString("text"));
		edit.setSelection(edit.getText().length());

		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString("title"))
				.setView(edit)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (mListener != null)
							mListener.onTextChanged(edit.getText().toString());
					}
				})
				.setNegativeButton("Annulla", null)
				.create();
	}
}
