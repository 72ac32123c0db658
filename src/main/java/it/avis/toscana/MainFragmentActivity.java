/*
 * Main activity. It places an AVISSlidingTabsFragment in the avis_content_fragment container and
 * keeps a reference to it. On each start it starts AVISToscanaService and registers for back-stack
 * changes, and it unregisters on stop. When the back stack empties, the tabs are visible again, so
 * it asks the tab fragment to notify its current tab once more.
 */
package it.avis.toscana;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.avis.fragments.MainActivity;
import it.avis.toscana.service.AVISToscanaService;
import it.avis.util.AppRater;

public class MainFragmentActivity extends MainActivity implements FragmentManager.OnBackStackChangedListener
{
	/**
	 * Created on a fresh create, and found again in its container after a restore from saved state.
	 */
	AVISSlidingTabsFragment mMainFragment;
	/**
	 * Holds the last result passed to onPinVerified.
	 */
	private boolean mPinVerified;

	@Override
	protected void onStart()
	{
		super.onStart();
		registerBcastEvents();
		// Runs on every start. If the service is already running, it receives another
		// onStartCommand instead of creating a second instance.
		mApp.startService(new Intent(mApp.getBaseContext(),
				AVISToscanaService.class));
		AppRater.app_launched(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Pairs with the registration in onStart, so a stopped activity gets no back-stack
		// callbacks and the listener is never added twice.
		unRegisterBcastEvents();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avis_main);
		// After a restore, the fragment manager brings back the tab fragment itself. Committing a
		// new one here would replace the restored instance and lose its state.
		if (savedInstanceState == null)
		{
			final FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.avis_content_fragment,
					mMainFragment = new AVISSlidingTabsFragment());
			transaction.commit();
		}
		else
			mMainFragment = (AVISSlidingTabsFragment) getSupportFragmentManager()
					.findFragmentById(R.id.avis_content_fragment);
	}

	@Override
	public void registerBcastEvents()
	{
		super.registerBcastEvents();
		getSupportFragmentManager().addOnBackStackChangedListener(this);

	}

	@Override
	public void unRegisterBcastEvents()
	{
		super.unRegisterBcastEvents();
		getSupportFragmentManager().removeOnBackStackChangedListener(this);
	}

	@Override
	public void onBackStackChanged()
	{
		// mMainFragment can be null if the restored container held no fragment. An entry count of
		// 0 means only the tabs remain on screen.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0
				&& mMainFragment != null)
		{
			mMainFragment.onFragmentVisible();
		}
	}

	@Override
	public boolean onPinVerified(boolean verified)
	{
		mPinVerified = verified;
		return super.onPinVerified(verified);
	}
}
