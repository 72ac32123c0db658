/*
 * Runs a form where the user picks a sex, a donation type, a calendar option and the dates of
 * their last whole-blood and plasma donations, and turns these into the day numbers on which the
 * next donations are due. Every spinner change and every date chosen in a DateDialog is written at
 * once to mSettingsTable, with dates stored as epoch seconds in string form. updateView reads
 * those values back into the views and into mCalendarBlood and mCalendarPlasma. On confirm,
 * onClick works from those two calendars and stores the due days as whole days since the epoch.
 * TimerFragment reads the stored due days back.
 */
package it.avis.fragments.timer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import it.avis.dialogs.DateDialog;
import it.avis.dialogs.DialogListener;
import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CalcTimerFragment
        extends AvisFragment
        implements View.OnClickListener, DialogListener {

    private static final String TAGNAME = CalcTimerFragment.class.getName();
    /**
     * 86,400,000, which fits in an int; dividing epoch milliseconds by it gives a whole-day count
     * since the epoch, and the other fragment uses the same count.
     */
    public static final int MILLSEC_INADAY = 1000 * 3600 * 24;

    private View mRoot = null;

    private Spinner mSpinnerSex;
    private Spinner mSpinnerBloodType;
    /**
     * Set only by updateView, and read on confirm; they mirror the stored dates, not the dialog.
     */
    private Calendar mCalendarBlood;
    private Calendar mCalendarPlasma;

    /**
     * Holds the last dialog shown, so onDateSelected can tell from its tag which date was chosen.
     */
    private DateDialog mDialog;
    private Spinner mSpinnerStoreCalendar;
    private Button mDateBlood;
    private TextView mDatePlasmaTxt;
    private Button mDatePlasma;

    public CalcTimerFragment() {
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
        mRoot = inflater.inflate(R.layout.avis_calc_timer, container, false);
        mActivity.showText(mActivity.getResources().getString(R.string.calc_blood_timer));

        Button button = (Button) mRoot.findViewById(R.id.calc_timer_confirm);
        button.setOnClickListener(this);

        button = (Button) mRoot.findViewById(R.id.calc_timer_annulla);
        button.setOnClickListener(this);

        mSpinnerSex = (Spinner) mRoot.findViewById(R.id.calc_timer_sex);
        // Saves the position as soon as it changes; confirm later reads the item text, not this
        // number.
        mSpinnerSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mSettingsTable.setInteger("timer_gender", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerBloodType = (Spinner) mRoot.findViewById(R.id.calc_timer_bloodtype);
        mSpinnerBloodType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 hides the plasma date, so only whole-blood data is used. This
                // listener uses mDatePlasma and mDatePlasmaTxt, which are assigned further down,
                // so they must be set before any selection reaches it.
                mSettingsTable.setInteger("timer_donation_type", pos);
                if (pos == 0) {
                    mDatePlasma.setVisibility(View.GONE);
                    mDatePlasmaTxt.setVisibility(View.GONE);
                } else {
                    mDatePlasma.setVisibility(View.VISIBLE);
                    mDatePlasmaTxt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerStoreCalendar = (Spinner) mRoot.findViewById(R.id.calc_timer_store_calendar);
        mSpinnerStoreCalendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mSettingsTable.setInteger("timer_store_calendar", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mDateBlood = (Button) mRoot.findViewById(R.id.calc_timer_blood);
        mDateBlood.setOnClickListener(this);

        mDatePlasma = (Button) mRoot.findViewById(R.id.calc_timer_plasma);
        mDatePlasma.setOnClickListener(this);

        mDatePlasmaTxt = (TextView) mRoot.findViewById(R.id.calc_timer_plasma_txt);

        // Their time-of-day fields stay at creation time; updateView only sets year, month and
        // day.
        mCalendarBlood = Calendar.getInstance();
        mCalendarPlasma = Calendar.getInstance();

        setHasOptionsMenu(true);
        backButton(true);
        // Must run after every view above is found, because it writes into all of them to restore
        // the saved state.
        updateView(100L);

        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        showLogoAndTitle("Calcola prossima donazione");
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

    /**
     * Restores the three spinner positions and both dates from the settings table. Any exception
     * is logged, and the rest of the restore is skipped.
     */
    @Override
    public synchronized void updateView(long percentual) {
        try {

            mSpinnerSex.setSelection(mSettingsTable.getInteger("timer_gender"));
            mSpinnerBloodType.setSelection(mSettingsTable.getInteger("timer_donation_type"));
            mSpinnerStoreCalendar.setSelection(mSettingsTable.getInteger("timer_store_calendar"));

            // date blood
            String sDateBlood = mSettingsTable.getString("timer_date_blood");
            Calendar CalendarBlood = GregorianCalendar.getInstance();
            try {
                // The stored value is in seconds, so it is multiplied by 1000. A missing or
                // non-numeric string fails the parse and falls back to today.
                long timeInSeconds = Long.parseLong(sDateBlood);
                CalendarBlood.setTimeInMillis(timeInSeconds * 1000);
            } catch (Throwable e) {
                CalendarBlood.setTime(new Date());
            }

            int year = CalendarBlood.get(GregorianCalendar.YEAR);
            int month = CalendarBlood.get(GregorianCalendar.MONTH);
            int day = CalendarBlood.get(GregorianCalendar.DAY_OF_MONTH);
            mDateBlood.setText(StringHelper.getDate(year, month, day));
            // Copies only the date into the field that confirm reads.
            mCalendarBlood.set(year, month, day);

            // date plasma
            String sDatePlasma = mSettingsTable.getString("timer_date_plasma");
            Calendar CalendarPlasma = GregorianCalendar.getInstance();
            try {
                long timeInSeconds = Long.parseLong(sDatePlasma);
                CalendarPlasma.setTimeInMillis(timeInSeconds * 1000);
            } catch (Throwable e) {
                CalendarPlasma.setTime(new Date());
            }

            year = CalendarPlasma.get(GregorianCalendar.YEAR);
            month = CalendarPlasma.get(GregorianCalendar.MONTH);
            day = CalendarPlasma.get(GregorianCalendar.DAY_OF_MONTH);
            mDatePlasma.setText(StringHelper.getDate(year, month, day));
            mCalendarPlasma.set(year, month, day);
        } catch (Exception e) {
            MyLogger.Error(TAGNAME, "CalcTimerFragment: ", e);
        }
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = mActivity.getSupportFragmentManager();

        if (v.getId() == R.id.calc_timer_blood) {
            Calendar CalendarBlood = GregorianCalendar.getInstance();
            try {
            	// The dialog opens on the stored date, or on today if that cannot be parsed.
            	long timeInSeconds = Long.parseLong(mSettingsTable.getString("timer_date_blood"));
                CalendarBlood.setTimeInMillis(timeInSeconds * 1000);
            } catch (Throwable e) {
                CalendarBlood = Calendar.getInstance();
            }
            
            mDialog = new DateDialog();
            mDialog.setTitle("Inserisci la data della tua ultima donazione di sangue intero");
            mDialog.setDate(CalendarBlood);
            mDialog.setListener(this);
            // The tag "blood_date" is what onDateSelected compares to route the result.
            mDialog.show(fm, "blood_date");

        }

        else if (v.getId() == R.id.calc_timer_plasma) {
            Calendar CalendarPlasma = GregorianCalendar.getInstance();
            try {
                long timeInSeconds = Long.parseLong(mSettingsTable.getString("timer_date_plasma"));
                CalendarPlasma.setTimeInMillis(timeInSeconds * 1000);
            } catch (Throwable e) {
                CalendarPlasma = Calendar.getInstance();
            }

            mDialog = new DateDialog();
            mDialog.setTitle("Inserisci la data della tua ultima donazione di plasma");
            mDialog.setListener(this);
            mDialog.setDate(CalendarPlasma);
            mDialog.show(fm, "plasma_date");
        }

        else if (v.getId() == R.id.calc_timer_confirm) {

            // A date is rejected only when it is in the future. Either error stops the confirm
            // before anything is saved.
            if (!checkSelectedDate(mCalendarBlood.getTimeInMillis())) {
                showToast("La data della donazione del sangue intero è sbagliata, controlla e aggiorna il campo");
                return;
            }

            if (!checkSelectedDate(mCalendarPlasma.getTimeInMillis())) {
                showToast("La data della donazione del plasma è sbagliata, controlla e aggiorna il campo");
                return;
            }

            // The raw item text is compared with the literals below, so the spinner entries must
            // match those strings exactly.
            String sex = (String)mSpinnerSex.getItemAtPosition(mSpinnerSex.getSelectedItemPosition());
            String type = (String)mSpinnerBloodType.getItemAtPosition(mSpinnerBloodType.getSelectedItemPosition());

            // Waits are in days. Men wait 90 days after whole blood and 30 after whole blood
            // before plasma. Women wait 180 days after whole blood and 15 after plasma.
            int days_blood_m = 30 * 3; // months of waiting for men
            int days_plasma_m = 30 * 1;

            int days_blood_f = 30 * 6; // months of waiting for women
            int days_plasma_f = 15;

            int days_gender;

            // Any value other than "UOMO" takes the women's waits.
            if (sex.equals("UOMO")) {
                days_gender = days_blood_m;
            } else days_gender = days_blood_f;

            // For example, a man whose last blood donation falls on day 19000 gets day 19090.
            int days_donation_blood = days_gender + (int) (mCalendarBlood.getTimeInMillis() / MILLSEC_INADAY);

            int days_donation_plasma = 0;

            // For a whole-blood donation, the plasma date is ignored and plasma becomes due 30
            // days after the blood donation.
            if (type.equals("INTERO")) {
                days_donation_plasma = days_plasma_m + (int) (mCalendarBlood.getTimeInMillis() / MILLSEC_INADAY);
            } else {
                // The plasma due day is counted from the plasma date plus 15, for both sexes.
                days_donation_plasma = (int) (mCalendarPlasma.getTimeInMillis() / MILLSEC_INADAY) + days_plasma_f;
                // If the blood due day passed more than 15 days ago, it is moved to the plasma day
                // plus 15. For example, with a blood due day of 19090, today 19110 (20 past) and
                // plasma on day 19100, blood becomes due on day 19115.
                if ((int) (Calendar.getInstance().getTimeInMillis() / MILLSEC_INADAY) - days_donation_blood > 15) {
                    days_donation_blood = (int) (mCalendarPlasma.getTimeInMillis() / MILLSEC_INADAY) + days_plasma_f;
                }
            }

            // These two integers are all that TimerFragment reads.
            mSettingsTable.setInteger("timer_days_donation_blood", days_donation_blood);
            mSettingsTable.setInteger("timer_days_donation_plasma", days_donation_plasma);

            closeFragment();
        }
        
        	else if (v.getId() == R.id.calc_timer_annulla) {
            	// Reloads the views from the settings table. Spinner positions and dates are saved
            	// as soon as they change, so this shows the stored values and does not undo those
            	// writes.
            	updateView(100L);
        	}       
    }

    /**
     * Returns true for a date up to and including the present moment.
     */
    boolean checkSelectedDate(long millisecondsTime) {

        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        long diff = now.getTimeInMillis() - millisecondsTime;

        return (diff >= 0L);
    }

    @Override
    public void onDateSelected(int year, int monthOfYear, int dayOfMonth) {

        // The tag given to show in onClick decides which key is written. Any other tag is ignored.
        if (mDialog.getTag().equals("blood_date")) {
            Calendar CalendarBlood = GregorianCalendar.getInstance();
            CalendarBlood.set(year, monthOfYear, dayOfMonth);
            // Stored in seconds, which updateView multiplies by 1000 when reading. The time of day
            // comes from the moment of selection.
            String value = Long.toString(CalendarBlood.getTimeInMillis() / 1000);
            mSettingsTable.setString("timer_date_blood", value);
            updateView(100L);
        } else if (mDialog.getTag().equals("plasma_date")) {
            Calendar CalendarPlasma = GregorianCalendar.getInstance();
            CalendarPlasma.set(year, monthOfYear, dayOfMonth);
            String value = Long.toString(CalendarPlasma.getTimeInMillis() / 1000);
            mSettingsTable.setString("timer_date_plasma", value);
            updateView(100L);
        }
    }

    public void onItemSelected(int item) {

    }

    public void onTextChanged(String text) {

    }
}
