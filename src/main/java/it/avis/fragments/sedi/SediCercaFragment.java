/*
 * Lists offices from a JSON list kept in settings, filtered as the user types. Tapping an office
 * either opens its detail screen or saves it as the preferred one, depending on the "select_sede"
 * argument. updateView parses the "sedi_list" data array into SimpleSedeObject items and hands
 * them to the inner adapter, which drops three type codes, sorts the rest and serves them to the
 * ListView. The search field's watcher lowercases the text and calls filter, which builds a
 * separate filtered list; while that list exists it replaces the full list in getCount, getItem
 * and getView. The adapter's methods are synchronized on the adapter, so list swaps and reads do
 * not interleave.
 */
package it.avis.fragments.sedi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baasbox.android.json.JsonArray;
import com.baasbox.android.json.JsonObject;

import it.avis.dbase.objects.SimpleSedeObject;
import it.avis.events.UpdateEvent;
import it.avis.fragments.AvisFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.sdk.R;
import it.avis.util.AVISPresentation;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SediCercaFragment extends AvisFragment implements OnItemClickListener {

    final static String TAGNAME = SediCercaFragment.class.toString();

    /**
     * Shared with the adapter for row inflation, and set when the adapter is constructed in
     * onCreate.
     */
    private LayoutInflater mInflater = null;
    private EventsListAdapter mAdapter = null;
    /**
     * Turns an office's raw type into the integer code used for exclusion and icons. It is set in
     * onCreateView, so setList and getView need that method to have run first.
     */
    private AVISPresentation mPresentation = null;
    /**
     * True when the screen was opened to pick the preferred office, false when it was opened to
     * browse.
     */
    private boolean mSelectSede = false;

    public static class ViewHolder {
        public TextView title;
        public String sedeID;
        public ImageView image;
    }

    public SediCercaFragment() {
        super(TAGNAME);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same adapter and its lists are reattached
        // when the view is recreated; its constructor reads mActivity for the inflater.
        mAdapter = new EventsListAdapter();
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        MyLogger.Debug(TAGNAME, "Start onCreateView");

        mPresentation = mApp.getAVISConstants().getPresentation();
        mRoot = inflater.inflate(R.layout.avis_sedi_cerca, container, false);
        // getArguments() must be non-null here; the flag decides the title in onResume and the tap
        // action in onItemClick.
        mSelectSede = getArguments().getBoolean("select_sede");

        ListView listView = (ListView) mRoot.findViewById(R.id.sedi_cerca_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(SediCercaFragment.this);

        ((TextView) mRoot.findViewById(R.id.sedi_cerca_btn)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased because filter compares it with lowercased descriptions; for example,
                // "Nord" becomes "nord" and matches "Gruppo Nord".
                String text = s.toString().toLowerCase();
                mAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        setHasOptionsMenu(true);
        registerBcastEvents();
        // Runs with the adapter already attached, so notifyDataSetChanged in updateView redraws
        // the list.
        updateView(100);
        showLogo();

        MyLogger.Debug(TAGNAME, "End onCreateView");

        return mRoot;
    }

    @Override
    public synchronized void onDestroyView() {
        unRegisterBcastEvents();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSelectSede) showLogoAndTitle("Seleziona la sede");
        else showLogoAndTitle("Cerca sede");

        backButton(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateView(long percentual) {
        List<SimpleSedeObject> sedi = new ArrayList<SimpleSedeObject>();

        try {
            // Expects the stored settings value to be a JSON object whose "data" field is an
            // array; any other shape throws, is only printed, and leaves the list as it was.
            JsonArray data = (JsonArray) mSettingsTable.getJSONObject("sedi_list").get("data");
            // With no "data" field the adapter is not touched.
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    JsonObject item = data.getObject(i);
                    sedi.add(new SimpleSedeObject(item));
                }
                mAdapter.setList(sedi);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SimpleSedeObject sede = mAdapter.getItem(position);

        // In browse mode the tapped office's ID becomes the detail screen's "sedeID" argument; in
        // select mode it is saved as the preferred office and the screen closes by going back.
        if (!mSelectSede) {
            Bundle arguments = new Bundle();
            arguments.putString("sedeID", sede.getID());
            AvisFragment fragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_SEDE_ID);
            fragment.setArguments(arguments);
            openFragment(fragment);
        } else {
            mSettingsTable.setString("preferred_sede", sede.getID());
            mActivity.onBackPressed();
        }

        // Posted in both modes, after the navigation or the saved preference.
        EventBus.getDefault().post(new UpdateEvent());
    }

    private class EventsListAdapter extends BaseAdapter {

        /**
         * The full list after type exclusion and sorting; null until setList is first called.
         */
        private List<SimpleSedeObject> mSediList = null;
        /**
         * Non-null while a search result is active, even an empty one; null means mSediList is
         * shown.
         */
        private List<SimpleSedeObject> mFilteredList = null;

        public EventsListAdapter() {
            mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public synchronized void setList(List<SimpleSedeObject> sedi) {
            mSediList = new ArrayList<SimpleSedeObject>();
            // The old filtered entries go with the old list, until the next filter.
            mFilteredList = null;
            for (SimpleSedeObject sede : sedi) {
                int type = mPresentation.getSedeType(sede.getTipo());
                // national (0), regional (7) and provincial (6) offices are not listed
                if (type != 0
                        && type != 7
                        && type != 6)
                    mSediList.add(sede);
            }
            // Relies on SimpleSedeObject's natural ordering.
            Collections.sort(mSediList);
        }

        @Override
        public synchronized int getCount() {
            // Before setList, with no filter, the count is 0, so getItem is never asked for a row
            // while mSediList is null.
            if (mFilteredList != null) return mFilteredList.size();
            else
                return (mSediList == null) ? 0 : mSediList.size();
        }

        @Override
        public synchronized SimpleSedeObject getItem(int position) {
            if (mFilteredList != null) return mFilteredList.get(position);
            else
                return mSediList.get(position);
        }

        @Override
        public synchronized long getItemId(int position) {
            return position;
        }

        @Override
        public synchronized View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused row
            // reads them back instead of looking them up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.avis_sedi_cerca_row, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.avis_sedi_cerca_title);
                holder.image = (ImageView) convertView.findViewById(R.id.avis_sedi_cerca_image);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            SimpleSedeObject sede = getItem(position);

            String descri = sede.getDescrizione();
            holder.title.setText(descri);

            // Uses the same type-to-pin mapping as AVISRenderer, applied to the code derived from
            // the raw type.
            int type = mPresentation.getSedeType(sede.getTipo());

            int icon;

            if (type == 0) {
                icon = R.drawable.sedi_pin_sedenazionali;
            } else if (type == 7) {
                icon = R.drawable.sedi_pin_sederegionale;
            } else if (type == 6) {
                icon = R.drawable.sedi_pin_sedeprovinciale;
            } else if (type == 1) {
                icon = R.drawable.sedi_pin_sedecomunale;
            } else {
                icon = R.drawable.sedi_pin_gruppo;
            }

            Drawable drawable = mApp.getResources().getDrawable(icon);
            holder.image.setImageDrawable(drawable);

            return convertView;
        }

        /**
         * Empty text matches every description, since any string contains "", so clearing the
         * field shows the whole list again through mFilteredList.
         */
        public synchronized boolean filter(final String filterName) {
            mFilteredList = new ArrayList<SimpleSedeObject>();

            // Without a list yet, the filter result is empty and no redraw is requested; the next
            // setList clears it.
            if (mSediList == null) return true;

            for (SimpleSedeObject sede : mSediList) {
                if (sede.getDescrizione().toLowerCase().contains(filterName))
                    mFilteredList.add(sede);
            }
            Collections.sort(mFilteredList);
            notifyDataSetChanged();
            // Always returns true, and the watcher ignores the result.
            return true;
        }
    }
}
