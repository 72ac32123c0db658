/*
 * Shows how many days remain until the next whole-blood and plasma donations. It subtracts today's
 * whole-day count since the epoch, computed with CalcTimerFragment.MILLSEC_INADAY, from the due
 * days that CalcTimerFragment stored in the settings table. A button opens the calculator fragment
 * to set new dates.
 */
package it.avis.fragments.timer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.avis.fragments.AvisFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.util.MyLogger;

import java.util.Calendar;

public class TimerFragment
        extends AvisFragment
        implements View.OnClickListener {

    private static final String TAGNAME = TimerFragment.class.getName();

    public TimerFragment() {
        super(TAGNAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBcastEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBcastEvents();
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater,
                                          ViewGroup container,
                                          Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.avis_timer, container, false);
        mActivity.showText(mActivity.getResources().getString(R.string.blood_timer));

        TextView donationBlood = (TextView)mRoot.findViewById(R.id.timer_blood_counter);
        TextView donationPlasma = (TextView)mRoot.findViewById(R.id.timer_plasma_counter);
        try {
            // Both stored values and today's value are whole days since the epoch. For example, a
            // stored 19090 with today 19080 gives 10.
            int bloodWait = mSettingsTable.getInteger("timer_days_donation_blood") - (int)
                    (Calendar.getInstance().getTimeInMillis() / CalcTimerFragment.MILLSEC_INADAY);
            int plasmaWait = mSettingsTable.getInteger("timer_days_donation_plasma") - (int)
                    (Calendar.getInstance().getTimeInMillis() / CalcTimerFragment.MILLSEC_INADAY);
            // Past due days give negative waits, which are shown as 0. For example, a stored 19090
            // with today 19100 shows 0.
            donationBlood.setText(Integer.toString((bloodWait < 0) ? 0 : bloodWait));
            donationPlasma.setText(Integer.toString((plasmaWait < 0) ? 0 : plasmaWait));
        } catch (Exception e) {
            MyLogger.Error(TAGNAME, "Exception while trying to set days before donations again", e);
        }
        setHasOptionsMenu(true);
        backButton(true);
        // Does nothing in this class; the counters are already filled in above.
        updateView(100L);

        Button b = (Button)mRoot.findViewById(R.id.select_last_donation);
        b.setOnClickListener(this);
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLogoAndTitle("Timer del Sangue");
        backButton(true);
    }

    @Override
    public synchronized void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void registerBcastEvents() {
        super.registerBcastEvents();
    }

    @Override
    public void unRegisterBcastEvents() {
        super.unRegisterBcastEvents();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void updateView(long percentual) {

    }

    @Override
    public void onClick(View v) {
        AvisFragment f = null;
        if (v.getId() == R.id.select_last_donation) {
            // Only the select_last_donation button sets f. For any other view, openFragment is
            // called with null.
            f = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_CALC_TIMER_ID);
        }
        openFragment(f);
    }
}
