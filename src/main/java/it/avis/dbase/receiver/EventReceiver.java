/*
 * Dispatches the app's event broadcasts to registered OnEventReceiver listeners. register attaches
 * this receiver to the context for the EVENT_BUNDLE_ID action. Each broadcast carries an "event"
 * extra naming the kind and a "status" extra holding its argument. onReceive turns that pair into
 * one callback on every listener; for example, "update" with "started" becomes
 * onUpdateDataStarted. Listeners are kept by id, and addListener, removeListener and onReceive
 * share one lock, so another thread cannot change the map in the middle of a dispatch.
 */
package it.avis.dbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;


import it.avis.util.MyLogger;

import java.util.Hashtable;

public class EventReceiver extends BroadcastReceiver
{
	/**
	 * The intent action that register filters on; the event data themselves come from the extras.
	 */
	public static String EVENT_BUNDLE_ID = "it.avis.receiver.event";

	/**
	 * Context that register uses to attach this receiver.
	 */
	private Context mContext = null;

	private static final String TAGNAME = EventReceiver.class.getName();

	/**
	 * Keyed by a caller-chosen id, so adding with an existing id replaces the earlier listener;
	 * Hashtable iteration order is unspecified, so listeners are called in no fixed order.
	 */
	private Hashtable<String, OnEventReceiver> mListeners = null;

	public EventReceiver(Context context)
	{
		mContext = context;
		mListeners = new Hashtable<String, OnEventReceiver>();
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent)
	{
		MyLogger.Debug(TAGNAME, "Start onReceive()");
		// With no listeners the extras are not even read.
		if (mListeners.size() == 0)
		{
			MyLogger.Debug(TAGNAME, "listener null");
			MyLogger.Debug(TAGNAME, "End onReceive()");
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			// "event" selects the branch and "status" is its argument; an event matching no branch
			// passes through with no callback made.
			String event = extras.getString("event");
			String status = extras.getString("status");
			MyLogger.Debug(TAGNAME, " event: " + event);
			MyLogger.Debug(TAGNAME, " status:" + status);
			// Only "logged" counts as success; any other status, null included, reports false.
			if ("login".equals(event))
			{
				for (OnEventReceiver listener : mListeners.values())
				{
					listener.onLogEvent("logged".equals(status));
				}
			}
			else
			{
				if ("update".equals(event))
				{
					for (OnEventReceiver listener : mListeners.values())
					{
						// Any status other than "started", null included, is reported as the end
						// of an update.
						if ("started".equals(status))
						{
							listener.onUpdateDataStarted();
						} else {
							listener.onUpdateDataEnded();
						}
					}
				} else {
					if ("radio_title".equals(event))
					{
						for (OnEventReceiver listener : mListeners.values())
						{
							listener.onRadioTitleChanged(status);
						}
					}
					else
					{
						if ("radio".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								// Statuses other than "pause" or "play" are ignored.
								if ("pause".equals(status))
								{
									listener.radioPause();
								} else if ("play".equals(status))
								{
									listener.radioPlay();
								}
							}
						} else if ("radio_status".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								if ("pause".equals(status))
								{
									listener.onRadioPause();
								} else if ("play".equals(status))
								{
									listener.onRadioPlay();
								}
							}
						} else if ("error".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								listener.onError(status);
							}
						} else if ("message".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								listener.onMessage(status);
							}
						}
						else if ("openFragment".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								// status must be a decimal integer string, e.g. "3" asks to open
								// id 3; anything else makes parseInt throw NumberFormatException
								// out of onReceive.
								listener.openFragment(Integer.parseInt(status));
							}
						}
						else if ("pin_verify".equals(event))
						{
							for (OnEventReceiver listener : mListeners.values())
							{
								// status is dereferenced directly, so a pin_verify broadcast must
								// carry one; the match ignores case, so "SUCCESS" also counts.
								listener.onPinVerified(status.equalsIgnoreCase("success"));							}
						} else if ("notify_info".equals(event))
						{
							if ("info_donatore".equals(status))
							{
								for (OnEventReceiver listener : mListeners.values())
								{
									listener.onGotInfoDonatore();
								}
							}
						}
					}
				}
			}
		}
		MyLogger.Debug(TAGNAME, "End onReceive()");
	}

	/**
	 * Shares the lock with onReceive, so a listener added from another thread waits for the
	 * current dispatch to finish.
	 */
	public synchronized void addListener(String id, OnEventReceiver listener)
	{
		mListeners.put(id, listener);
	}

	public synchronized void removeListener(String id)
	{
		mListeners.remove(id);
	}

	public void register()
	{
		try
		{
			IntentFilter filter = new IntentFilter(EVENT_BUNDLE_ID);
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the app itself; catching
			// Throwable turns any registration failure, error or exception, into a log line.
			mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		catch (Throwable e)
		{
			MyLogger.Error(TAGNAME, "Exception while register:", e);
		}
	}

	public void unregister()
	{
	}

}
