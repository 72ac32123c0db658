/*
 * Shows the donor's donation history as a coloured list, newest first, built from JSON saved under
 * "donations_list" in the settings table. onCreateView creates the adapter and layout, registers
 * for broadcasts and fills the list at once with updateView(100); onResume then binds the adapter
 * to the list found in the activity. updateView clears mData, turns each entry of the JSON
 * "data_result" object into a TesseraObj, and sorts by date descending before notifying the list.
 * Row colour and icon depend on the donation type.
 */
package it.avis.fragments.tessera;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;

import it.avis.fragments.AvisFragment;
import it.avis.news.ItemList;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;
import it.avis.util.fonts.FontAvisIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

public class TesseraFragment extends AvisFragment {
  private final static String TAGNAME = TesseraFragment.class.getName();
  private LayoutInflater mInflater;
  private TesseraListAdapter mAdapter = null;
  /**
   * Shared with the adapter; holds one TesseraObj per donation and is rebuilt in full by each
   * updateView call.
   */
  private ArrayList<TesseraObj> mData = new ArrayList<TesseraObj>();
  private ListView mTesseraList;
  
  public static class ViewHolder {
    public View baseView;
    public TextView dateView;
    public ImageView iconView;
    public TextView quantityView;
    public TextView typeView;
  }

  public TesseraFragment() {
    super(TAGNAME);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public synchronized View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    // Created before updateView runs below, because updateView starts with mAdapter.removeAll.
    mAdapter = new TesseraListAdapter();
    mRoot = inflater.inflate(R.layout.avis_tessera, container, false);
    setHasOptionsMenu(true);

    registerBcastEvents();
    // Fills the list before the view is returned; mRoot is already set here, so the guard in
    // updateView lets it proceed.
    updateView(100);

    return mRoot;
  }

  @Override
  public synchronized void onDestroyView() {
    // Unregistering here matches the registration in onCreateView, so each view lifetime holds one
    // registration.
    unRegisterBcastEvents();
    super.onDestroyView();
  }

  @Override
  public void updateView(final long percentual) {
    // Returns early until onCreateView has set mRoot; mAdapter is assigned earlier in that same
    // call, so past this check it is non-null.
    if (mRoot == null) {
      return;
    }

    mAdapter.removeAll();
    try {
      // Get donations list from Settings table
      String response = mSettingsTable.getString("donations_list");
      // Expected shape: an object whose "data_result" maps keys to donation objects with "data",
      // "quantita" and "tipo"; the keys themselves are only used to reach their values.
      JSONObject in = new JSONObject(response);
      JSONObject data_result = in.getJSONObject("data_result");
      MyLogger.Debug(TAGNAME, "donation obj:" + in);
      Iterator iter = data_result.keys();
      while (iter.hasNext()) {
        JSONObject donation = data_result.getJSONObject((String) iter.next());
        TesseraObj obj = new TesseraObj();
        // Any throw here, such as a field that is not a string, ends the loop, and the donations
        // already added stay in the list.
        obj.setDate(StringHelper.getSimpleDate((String) donation.get("data")));
        obj.setQuantity((String) donation.get("quantita"));
        obj.setType((String) donation.get("tipo"));
        mAdapter.addItem(obj);
      }
    } catch (Throwable th) {
      MyLogger.Error(TAGNAME, "Exception while updating Tessera Fragment", th);
    }

    // Sorting runs even after an exception, so a partial list is still shown newest first.
    mAdapter.sort();
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onResume() {
    super.onResume();
    mTesseraList = (ListView) mActivity.findViewById(R.id.tessera_list);
    mTesseraList.setAdapter(mAdapter);
    showLogoAndTitle("Tessera del Donatore");
    backButton(true);
  }

  @Override
  public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
    // Removes any items already in the menu, so this screen shows no options.
    menu.clear();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private class TesseraListAdapter extends BaseAdapter {

    public TesseraListAdapter() {
      super();
      // Sets the fragment's mInflater, which getView relies on.
      mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final TesseraObj item) {
      mData.add(item);
    }

    public void remove(final ItemList item) {
      mData.remove(item);
      notifyDataSetChanged();
    }

    public void removeAll() {
      while (mData.size() != 0) {
        mData.remove(0);
      }
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return mData.size();
    }

    @Override
    public TesseraObj getItem(final int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
      return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
      TesseraObj item = getItem(position);
      ViewHolder holder = new ViewHolder();
      View newView = mInflater.inflate(R.layout.tessera_row, null);
      holder.baseView = newView.findViewById(R.id.tessera_row_layout);
      holder.dateView = (TextView) newView.findViewById(R.id.tessera_date);
      holder.iconView = (ImageView) newView.findViewById(R.id.tessera_image);
      holder.quantityView = (TextView) newView.findViewById(R.id.tessera_quantity);
      holder.typeView = (TextView) newView.findViewById(R.id.tessera_type);
      newView.setTag(holder);
      
      IconDrawable icon = null;
      // The type text picks colour and icon: "Sangue intero" and "Multicomponent" have their own,
      // and any other type, including an empty one, gets the plasma style.
      if (item.getType().equals("Sangue intero")) {
        icon = new IconDrawable(mActivity, FontAvisIcons.avis_sangueintero).colorRes(R.color.white).alpha(80);
        holder.baseView.setBackgroundResource(R.color.tessera_sangueintero);
      } else if (item.getType().equals("Multicomponent")) {
        icon = new IconDrawable(mActivity, FontAvisIcons.avis_piastrine).colorRes(R.color.white).alpha(80);
        holder.baseView.setBackgroundResource(R.color.tessera_piastrine);
      } else {
        icon = new IconDrawable(mActivity, FontAvisIcons.avis_plasma).colorRes(R.color.white).alpha(80);
        holder.baseView.setBackgroundResource(R.color.tessera_plasma);
      }
      holder.iconView.setImageDrawable(icon);
      holder.dateView.setText(item.getDate());
      // The quantity is shown as stored plus a unit, e.g. "450" becomes "450 ml".
      holder.quantityView.setText(item.getQuantity() + " ml");
      holder.typeView.setText(item.getType());

      return newView;
    }
    
    // Newest donations first
    public void sort() {
    	// reverseOrder flips TesseraObj.compareTo, which compares dates, so a later donation comes
    	// before an earlier one.
    	Collections.sort(mData, Collections.reverseOrder());
    }
  }

}
