package it.avis.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.avis.sdk.R;

/**
 * Untitled dialog with the logo and a wait text, shown while a request is running.
 */
public class WaitDialog extends DialogFragment
{
	public static final int DIALOG_ID = WaitDialog.class.hashCode();

	public static WaitDialog newInstance()
	{
		WaitDialog df = new WaitDialog();
		df.setArguments(new Bundle());
		return df;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		View vdialog = getActivity().getLayoutInflater().inflate(R.layout.avis_waitdialog, null);
		((ImageView) vdialog.findViewById(R.id.avis_wait_image)).setImageResource(R.drawable.ic_menu_logo);
		((TextView) vdialog.findViewById(R.id.avis_wait_text)).setText("Attendere prego...");
		dialog.setView(vdialog);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_Avis);
	}
}
