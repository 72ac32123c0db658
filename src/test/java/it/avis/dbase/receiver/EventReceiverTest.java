package it.avis.dbase.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import it.avis.dialogs.ErrorDialog;
import it.avis.dialogs.InfoDialog;
import it.avis.dialogs.WaitDialog;
import it.avis.fragments.donatore.DivDonatoreFragment;
import it.avis.fragments.login.InfoDonatoreFragment;
import it.avis.sdk.R;
import it.avis.toscana.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventReceiverTest {
	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.launch();
	}

	@After
	public void tearDown() {
		h.stop();
	}

	private void send(String event, String status) {
		h.app.sendBroadcast(new Intent(EventReceiver.EVENT_BUNDLE_ID).putExtra("event", event).putExtra("status", status));
		AppHarness.idle();
	}

	private String dialogText() {
		return ((android.widget.TextView) ((DialogFragment) h.currentDialog()).getDialog().findViewById(R.id.avis_error_dialog_description)).getText().toString();
	}

	private int dialogCount() {
		int n = 0;
		for (Fragment f : h.activity.getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment)
				n++;
		return n;
	}

	/** Job 18: error and message events reach the activity, whose error and info dialogs each replace the current one, a wait dialog included. */
	@Test
	public void errorAndMessageShowDialogs() {
		h.activity.showDialog(WaitDialog.DIALOG_ID, (String) null);
		AppHarness.idle();
		assertTrue(h.currentDialog() instanceof WaitDialog);
		assertFalse(((DialogFragment) h.currentDialog()).isCancelable());
		send("error", "Rete assente");
		assertTrue(h.currentDialog() instanceof ErrorDialog);
		assertEquals("Errore", shadowOf((AlertDialog) ((DialogFragment) h.currentDialog()).getDialog()).getTitle());
		assertEquals("Rete assente", dialogText());
		send("message", "<b>Benvenuto</b> donatore");
		assertTrue(h.currentDialog() instanceof InfoDialog);
		assertEquals("Benvenuto donatore", dialogText());
		assertEquals(1, dialogCount());
	}

	/** Job 18: openFragment and notify_info "info_donatore" events open their screens; an unknown id or another notify_info status changes nothing. */
	@Test
	public void openFragmentEvents() {
		send("openFragment", "6");
		assertTrue(h.top() instanceof DivDonatoreFragment);
		send("openFragment", "18");
		send("notify_info", "altro");
		assertTrue(h.top() instanceof DivDonatoreFragment);
		send("notify_info", "info_donatore");
		assertTrue(h.top() instanceof InfoDonatoreFragment);
	}

	/** Job 18: radio events reach the service, which plays and pauses the radio; an unknown radio status does nothing. */
	@Test
	public void radioEventsReachService() {
		h.startService();
		send("radio", "play");
		assertTrue(h.app.isRadioStarted());
		send("radio", "stop");
		assertTrue(h.app.isRadioStarted());
		send("radio", "pause");
		assertFalse(h.app.isRadioStarted());
	}

	/** Job 18 rule: unknown events and intents without extras reach no one, nor do events sent while the activity is stopped (its listener removed). */
	@Test
	public void unknownEventsAndRemovedListeners() {
		send("sconosciuto", "x");
		h.app.sendBroadcast(new Intent(EventReceiver.EVENT_BUNDLE_ID));
		AppHarness.idle();
		assertNull(h.currentDialog());
		assertNull(h.top());
		h.controller.pause().stop();
		send("error", "mentre in pausa");
		h.controller.restart().resume();
		AppHarness.idle();
		assertNull(h.currentDialog());
		send("error", "dopo la ripresa");
		assertEquals("dopo la ripresa", dialogText());
	}

	private static boolean visibleProgress(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof ProgressBar)
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (visibleProgress(((android.view.ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}
}
