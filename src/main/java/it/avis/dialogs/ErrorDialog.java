/*
 * Error dialog fragment titled "Errore" that shows an optional description from its arguments in a
 * custom layout. setStyle in onCreate applies the app theme before the dialog is built.
 */
package it.avis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.avis.sdk.R;

public class ErrorDialog extends DialogFragment
{
	/**
	 * The identity hash of the class, so the number can differ between process runs.
	 */
	public static final int DIALOG_ID = ErrorDialog.class.hashCode();

	public static ErrorDialog newInstance()
	{
		ErrorDialog df = new ErrorDialog();
		Bundle args = new Bundle();
		df.setArguments(args);
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		String description = null;
		final Bundle args = getArguments();
		if(args != null)
		{
			// Callers put the text under "description" in the bundle newInstance attached; without
			// it the layout keeps its own text.
			description = args.getString("description");
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Errore").create();
		View vdialog = getActivity().getLayoutInflater().inflate(R.layout.avis_errordialog, null);
		dialog.setView(vdialog);
		if(description != null)
			((TextView)vdialog.findViewById(R.id.avis_error_dialog_description)).setText(description);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Theme_Avis);
	}
	
}
