/*
 * Untitled dialog fragment that reuses the error-dialog layout and renders its "description"
 * argument as HTML through Html.fromHtml.
 */
package it.avis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.avis.sdk.R;

public class InfoDialog extends DialogFragment
{
	/**
	 * The identity hash of the class, so the number can differ between process runs.
	 */
	public static final int DIALOG_ID = InfoDialog.class.hashCode();

	public static InfoDialog newInstance()
	{
		InfoDialog df = new InfoDialog();
		Bundle args = new Bundle();
		df.setArguments(args);
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		setStyle(STYLE_NO_TITLE, R.style.Theme_Avis);
		String description = null;
		final Bundle args = getArguments();
		if(args != null)
		{
			description = args.getString("description");
		}
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View vdialog = getActivity().getLayoutInflater().inflate(R.layout.avis_errordialog, null);
		dialog.setView(vdialog);
		// Markup in the description is rendered, so "<b>x</b>" shows as bold x.
		if(description != null)
			((TextView)vdialog.findViewById(R.id.avis_error_dialog_description)).setText(Html.fromHtml(description));
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_Avis);
	}
}
