package it.avis.toscana.service;

import android.content.Intent;

import it.avis.services.AvisService;
import it.avis.toscana.MainFragmentActivity;

/**
 * The Toscana build's service. Its notification opens MainFragmentActivity.
 */
public class AVISToscanaService extends AvisService
{

	@Override
	public Intent getMainIntent()
	{
		final Intent intent = new Intent(this, MainFragmentActivity.class);
		// Brings back the running activity instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
}
