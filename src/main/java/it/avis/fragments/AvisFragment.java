/*
 * Base fragment for screens hosted by MainActivity. onCreate caches the application, its settings
 * table, its constants and the host, and onCreateView hands back the subclass's mRoot after
 * detaching it from any old parent. Progress percentages reach the abstract updateView in two
 * ways: from the "it.avis.refresh" broadcast while registerBcastEvents is active, and from the
 * application's stored value on every onResume. The remaining helpers launch web, PDF, mail,
 * dialer and SMS actions, share to Facebook, swap fragments onto the back stack and animate views;
 * most turn an empty target into a "field missing" toast.
 */
package it.avis.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import it.avis.dbase.SettingsTable;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

public abstract class AvisFragment extends Fragment
{
	/**
	 * Instance tag made of this prefix plus the constructor's suffix, used for every log line.
	 */
	String TAGNAME = "AvisFragment_";

	/**
	 * Handles the refresh broadcast; when the percentage extra is missing, updateView receives
	 * 100.
	 */
	protected class BroadcastListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			MyLogger.Debug(TAGNAME, "got receiver:" + intent);
			if (intent.getAction().equals("it.avis.refresh"))
			{
				long value = intent.getLongExtra("it.avis.toscana.percentual", 100);
				updateView(value);
			}
		}
	}

	/**
	 * Appends the suffix, e.g. "Home" gives "AvisFragment_Home".
	 */
	public AvisFragment(final String tagname)
	{
		super();
		TAGNAME += tagname;
	}

	/**
	 * Non-null only between registerBcastEvents and unRegisterBcastEvents.
	 */
	private BroadcastReceiver mReceiver = null;
	private Resources mResources = null;
	protected AvisApplication mApp = null;
	protected AvisConstant mConstant = null;
	protected SettingsTable mSettingsTable = null;
	protected MainActivity mActivity = null;
	/**
	 * Root view kept across view recreations; onCreateView returns it as it is.
	 */
	protected View mRoot = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MyLogger.Debug(TAGNAME, "onCreate(" + savedInstanceState + ")");
		mResources = getResources();
		// The host must be a MainActivity whose application is an AvisApplication, or these casts
		// throw ClassCastException; helpers that use mResources or mActivity depend on this having
		// run.
		mApp = (AvisApplication)getActivity().getApplication();
		mSettingsTable = mApp.getDatabase().getSettingsTable();
		mActivity = (MainActivity)getActivity();
		mConstant = mApp.getAVISConstants();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A View can have only one parent, so a root kept from an earlier view creation is
		// detached first; adding it while still attached throws IllegalStateException. While mRoot
		// is null, the fragment gets no view.
		if(mRoot != null)
		{
			ViewGroup parent = (ViewGroup) mRoot.getParent();
			if (parent != null)
				parent.removeView(mRoot);
		}
		return mRoot;
	}

	public void fieldNotFound()
	{
		Toast.makeText(getActivity(), R.string.campo_non_presente, Toast.LENGTH_LONG).show();
	}

	protected void showToast(final String text)
	{
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}

	public void openWebView(String url)
	{
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.setData(Uri.parse(url));
		// An empty url only shows the toast. startActivity is not guarded here, so a url with no
		// handler throws ActivityNotFoundException to the caller.
		if (url.compareTo("") == 0)
		{
			fieldNotFound();
			return;
		}
		startActivity(viewIntent);
	}

	public void openPdfView(String url)
	{
		Intent mPdfIntent = new Intent(Intent.ACTION_VIEW);
		Uri path = Uri.parse(url);
		mPdfIntent.setDataAndType(path, "application/pdf");
		mPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A PDF viewer is asked first; if none exists, the same url is retried through
		// openWebView, which is where an empty url is caught.
		try
		{
			startActivity(mPdfIntent);
		}
		catch (ActivityNotFoundException e)
		{
			openWebView(url);
		}
	}

	public void sendEmail(String url, String subject, String htmlString)
	{
		if (url.compareTo("") == 0)
		{
			fieldNotFound();
			return;
		}
		// url is the recipient address, wrapped in the array EXTRA_EMAIL expects; the
		// message/rfc822 type narrows the chooser to mail apps.
		Intent Email = new Intent(Intent.ACTION_SEND);
		Email.setType("message/rfc822");
		Email.putExtra(Intent.EXTRA_EMAIL, new String[]
		{ url });
		Email.putExtra(Intent.EXTRA_SUBJECT, subject);
		Email.putExtra(Intent.EXTRA_TEXT, htmlString);
		startActivity(Intent.createChooser(Email, "Invia email..."));
	}

	public void sendSMS(final String city, final String text, final String phoneNo) throws Exception
	{
		if (phoneNo.compareTo("") == 0)
		{
			fieldNotFound();
			return;
		}
		// The formatted message and title are only shown in the confirmation dialog; the SMS
		// itself carries the raw text argument.
		final String message = String.format(mResources.getString(R.string.sms_message), text);
		final String title = String.format(mResources.getString(R.string.sms_title), city, phoneNo);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setTitle(title);
		builder.setPositiveButton(R.string.sms_invia, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The SMS is sent only from the positive button, through the default SmsManager,
				// which throws SecurityException without the SEND_SMS permission.
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(phoneNo, null, text, null, null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.sms_chiudi, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void phoneDial(String number)
	{
		if (number.compareTo("") == 0)
		{
			fieldNotFound();
			return;
		}
		// Strips dashes and slashes, e.g. "055-12/34" becomes "0551234"; ACTION_DIAL only prefills
		// the dialer and places no call.
		number = number.replaceAll("[-/]", "");
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + number));
		startActivity(intent);
	}

	protected void shareFb()
	{
		// Any exception from building or showing the share dialog is turned into the error dialog
		// below.
		try
		{
			ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentTitle("Oggi ho donato il sangue. Dona anche tu!")
					.setContentDescription("L'App dell'Associazione Donatori per i donatori di sangue")
					.build();
			ShareDialog.show(this, content);
		}
		catch (Exception e)
		{
			final Dialog dialog = createDialog(getActivity(), mResources.getString(R.string.profilo_errore_condividi_titolo), mResources.getString(R.string.profilo_errore_condividi_descrizione), true);
			dialog.show();
		}
	}

	protected void shareNews(String title, String content, String image)
	{
		try
		{
			// A null image makes Uri.parse throw inside the try, so the error dialog is shown
			// instead of the share.
			ShareLinkContent sharecontent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse("http://www.blood-donors.example/region"))
					.setContentTitle(title)
					.setContentDescription(content)
					.setImageUrl(Uri.parse(image))
					.build();
			ShareDialog.show(this, sharecontent);
		}
		catch (Exception e)
		{
			final Dialog dialog = createDialog(getActivity(), mResources.getString(R.string.profilo_errore_condividi_titolo), mResources.getString(R.string.profilo_errore_condividi_descrizione), true);
			dialog.show();
		}
	}

	/**
	 * Reuses the wait-dialog layout with the app logo; cancelable only controls touches outside
	 * the dialog.
	 */
	protected Dialog createDialog(Context context, String title, String text, boolean cancelable)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.avis_waitdialog);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setTitle(title);
		((TextView) dialog.findViewById(R.id.avis_wait_text)).setText(text);
		((ImageView) dialog.findViewById(R.id.avis_wait_image)).setImageResource(R.drawable.ic_menu_logo);
		return dialog;
	}

	public void registerBcastEvents()
	{
		// Any previous receiver is unregistered first, so repeated calls never leave two receivers
		// registered.
		if (mReceiver != null)
			unRegisterBcastEvents();
		mReceiver = new BroadcastListener();
		IntentFilter filters = new IntentFilter();
		filters.addAction("it.avis.refresh");
		// Needs an attached activity; RECEIVER_NOT_EXPORTED limits delivery to the app's own
		// broadcasts.
		getActivity().registerReceiver(mReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
	}

	public void unRegisterBcastEvents()
	{
		if (mReceiver != null)
			getActivity().unregisterReceiver(mReceiver);
		// Cleared even when nothing was registered, so a second call does nothing.
		mReceiver = null;
	}

	/**
	 * onPause, onDestroy and onSaveInstanceState only log around their super calls.
	 */
	@Override
	public void onPause()
	{
		MyLogger.Debug(TAGNAME, "onPause()");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MyLogger.Debug(TAGNAME, "onResume()");

		// Pushes the application's last stored percentage, so progress that arrived while no
		// receiver was registered still shows.
		updateView(mApp.mPercentageUpdate);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MyLogger.Debug(TAGNAME, "onDestroy()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		MyLogger.Debug(TAGNAME, "onSaveInstanceState(" + outState + ")");
	}

	/**
	 * Called on the main thread from onResume and from BroadcastListener, once for each resume and
	 * each refresh broadcast.
	 */
	public abstract void updateView(long percentage);
	
	protected boolean openFragment(final AvisFragment fragment)
	{
		if(fragment == null)
			return false;
		// Replaces the whole content area and records the transaction under the class name, so
		// Back pops this fragment; commit runs later and throws IllegalStateException if the
		// activity has already saved its state.
		FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction(); 
		fragmentTransaction.replace(android.R.id.content, fragment);
		fragmentTransaction.addToBackStack(fragment.getClass().getName());
		fragmentTransaction.commit();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The action-bar home button behaves like Back; other items are left unhandled.
		if(item.getItemId() == android.R.id.home)
		{
			mActivity.onBackPressed();
			return true;
		}
		return false;
	}
	public void move(final View view, final Point from, final Point to, final Runnable action)
	{
		// Start X is in absolute pixels, while the other three values are multiples of the view's
		// own size; e.g. from (0,0) to (1,0) slides the view one full width to the right over 700
		// ms. fillAfter is not set, so the view is drawn at its layout position again when the
		// animation ends.
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, from.x, Animation.RELATIVE_TO_SELF, to.x, Animation.RELATIVE_TO_SELF, from.y, Animation.RELATIVE_TO_SELF, to.y);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// action runs on the UI thread after the animation; null means there is nothing to
				// run.
				if (action != null)
					mActivity.runOnUiThread(action);
			}
		});
		animation.setDuration(700);
		view.startAnimation(animation);
	}
	public void fade(final View view, final boolean out)
	{
		// Fading out goes from opaque to transparent over 1000 ms and ends GONE; fading in goes
		// from 0 to 1 and ends VISIBLE, and visibility changes only when the animation ends.
		AlphaAnimation animation = new AlphaAnimation(out ? 1.0f : 0.0f, out ? 0.0f : 1.0f);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				if(out)
					view.setVisibility(View.GONE);
				else
					view.setVisibility(View.VISIBLE);
			}
		});
		animation.setDuration(1000);
		view.startAnimation(animation);
	}

	protected void backButton(boolean back)
	{
		mActivity.backButton();
	}

	/**
	 * Thin pass-throughs to the host MainActivity, usable once onCreate has set mActivity.
	 */
	protected void closeFragment()  { mActivity.closeFragment();  }
	protected void showLogo()       { mActivity.showLogo();       }
	protected void showText(String descr) { mActivity.showText(descr); }
	protected void hideLogoAndTitle() { mActivity.hideLogoAndTitle();}
	protected void showLogoAndTitle(String descr)	{ mActivity.showLogoAndTitle(descr); }

	/**
	 * This and the overrides down to onViewStateRestored call super and log under TAGNAME, adding
	 * no behaviour.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		MyLogger.Debug(TAGNAME, "onAttach(" + activity + ")");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		MyLogger.Debug(TAGNAME, "onDetach()");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		MyLogger.Debug(TAGNAME, "onStart()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		MyLogger.Debug(TAGNAME, "onStop()");
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		MyLogger.Debug(TAGNAME, "onHiddenChanged(" + hidden + ")");
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		MyLogger.Debug(TAGNAME, "onLowMemory()");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		MyLogger.Debug(TAGNAME, "onViewCreated(" + view + "," + savedInstanceState + ")");
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		MyLogger.Debug(TAGNAME, "onViewStateRestored(" + savedInstanceState + ")");
	}

	@Override
	public void setMenuVisibility(final boolean visible)
	{
		super.setMenuVisibility(visible);
		// Fires onFragmentVisible each time the menu is made visible, not when it is hidden, so
		// the hook can run repeatedly.
		if(visible)
			onFragmentVisible();
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	public void onFragmentVisible()	{ }
	
}
