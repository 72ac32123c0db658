/*
 * Shows the SOS entries stored in the app database as a list, ordered by descending SOS id, and
 * opens an entry's link through openPdfView when its row is tapped. onCreate builds the adapter
 * and registers a receiver for the "it.avis.update" action; a broadcast reporting 100 percent
 * makes updateView reload every row from the SOS table. onResume attaches the adapter and click
 * listener to the list found in the activity, so later reloads refill that same list in place. The
 * adapter keeps its rows in the fragment's mData list and re-sorts it on each insert.
 */
package it.avis.fragments.sos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.avis.dbase.SosEntry;
import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.ImageLoader;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SosFragment extends AvisFragment {
  private static final String TAGNAME = SosFragment.class.getName();

  /**
   * Backing list for mAdapter; addItem keeps it sorted by descending SOS id.
   */
  private ArrayList<SosEntry> mData = new ArrayList<SosEntry>();
  /**
   * Set by the SosListAdapter constructor and used by its getView to inflate rows.
   */
  private LayoutInflater mInflater = null;
  private SosListAdapter mAdapter = null;
  /**
   * Non-null only while registered with mActivity; unRegisterBcastEvents resets it, so a second
   * unregister call skips unregisterReceiver.
   */
  private BroadcastReceiver mReceiver = null;

  public static class ViewHolder {
    public TextView date;
    public TextView description;
    public int id;
    public ImageView image;
    public TextView title;
  }

  protected class BroadcastListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle extras = intent.getExtras();
      if (intent.getAction().equals("it.avis.update")) {
        // Bundle.getInt yields 0 when the key is missing, so a broadcast without a percentage
        // never triggers a refresh.
        Integer perc = extras.getInt("percentual");
        if (perc == 100) {
          updateView(100);
        }
      }
    }
  }

  public SosFragment() {
    super(TAGNAME);
  }

  /**
   * Replaces the adapter contents with every row of the SOS table. If comparing ids throws during
   * an insert, the loop stops there and the rows added so far are still shown after the final
   * notify.
   */
  @Override
  public synchronized void updateView(final long percentual) {
    List<SosEntry> results = mApp.getDatabase().getSosTable().selectAll();
    backButton(true);

    // Remove all values before adding new ones
    mAdapter.removeAll();

    try {
      for (SosEntry entry : results) {
        mAdapter.addItem(entry);
      }
    } catch (Exception e) {
      MyLogger.Error(TAGNAME, "Exception on update entry", e);
    }
    mAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapter must exist before the receiver is registered, since a broadcast calls
    // updateView, which uses mAdapter.
    mAdapter = new SosListAdapter();
    registerBcastEvents();
  }

  public void onDestroy() {
    super.onDestroy();
    unRegisterBcastEvents();
    showLogo();
  };

  @Override
  public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    mRoot = inflater.inflate(R.layout.avis_sos, container, false);
    setHasOptionsMenu(true);
    return mRoot;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Looked up through the activity rather than mRoot; the adapter and click listener are set
    // again on every resume.
    ListView list = (ListView) mActivity.findViewById(R.id.sos_list);
    list.setAdapter(mAdapter);
    list.setOnItemClickListener(new SosItemClickListener());
    showLogoAndTitle("SOS");
    backButton(true);
  }

  @Override
  public synchronized void onDestroyView() {
    super.onDestroyView();
  }

  public void registerBcastEvents() {
    super.registerBcastEvents();
    // Unregistering first keeps at most one BroadcastListener registered with mActivity at a time.
    if (mReceiver != null) {
      // Unregister previous receiver
      unRegisterBcastEvents();
    }

    // Create a new receiver
    mReceiver = new BroadcastListener();
    IntentFilter filter = new IntentFilter();
    filter.addAction("it.avis.update");
    mActivity.registerReceiver(mReceiver, filter);
  }

  public void unRegisterBcastEvents() {
    super.unRegisterBcastEvents();

    if (mReceiver != null) {
      mActivity.unregisterReceiver(mReceiver);
    }
    mReceiver = null;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  private class SosListAdapter extends BaseAdapter {
    private ImageLoader mImageLoader;
    
    public SosListAdapter() {
      super();
      mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mImageLoader = new ImageLoader(mActivity);
    }

    public void addItem(final SosEntry item) {
      mData.add(item);
      // Keep entries ordered by descending SOS id
      Comparator<SosEntry> c = new Comparator<SosEntry>() {
        @Override
        public int compare(SosEntry c1, SosEntry c2) {
          // Integer.decode also accepts hex (0x prefix) and octal (leading 0) ids; a non-numeric
          // id throws NumberFormatException out of addItem. Example: ids 3, 10 and 7 end up
          // ordered 10, 7, 3.
          int c1id = Integer.decode(c1.getSosID());
          int c2id = Integer.decode(c2.getSosID());
          if (c1id == c2id) {
            return 0;
          }
          if (c1id > c2id) {
            return -1;
          }
          return 1;
        }
      };

      // The whole list is re-sorted after every insert, so loading n entries in updateView runs n
      // sorts.
      Collections.sort(mData, c);
    }

    public void remove(final SosEntry item) {
      mData.remove(item);
      notifyDataSetChanged();
    }

    public void removeAll() {
      // Empties the list from the front; notifyDataSetChanged then tells the ListView it has no
      // rows.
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
    public SosEntry getItem(int position) {
      return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so an entry's id changes whenever the list is reloaded or
      // re-sorted.
      return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
      SosEntry item = getItem(position);
      ViewHolder holder = new ViewHolder();
      // Inflates a fresh row on every call without using convertView; the holder is only attached
      // to the row as its tag.
      View newView = mInflater.inflate(R.layout.avis_sos_row, null);
      holder.title = (TextView) newView.findViewById(R.id.sos_title);
      holder.description = (TextView) newView.findViewById(R.id.sos_description);
      holder.image = (ImageView) newView.findViewById(R.id.sos_image);
      holder.date = (TextView) newView.findViewById(R.id.sos_date);

      String title = item.getTitle();
      holder.title.setText(title);
      String descr = item.getDescr();
      holder.description.setText(descr);
      holder.date.setText(item.getDate());
      // ImageLoader fills the thumbnail into the row's ImageView from the entry's thumb value.
      mImageLoader.displayImage(item.getThumb(), holder.image);
      newView.setTag(holder);
      return newView;
    }
  }

  private class SosItemClickListener implements AdapterView.OnItemClickListener {
    public SosItemClickListener() {
      super();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // The tapped position indexes mAdapter directly, and that entry's link is handed to
      // openPdfView.
      String link = mAdapter.getItem(position).getLink();
      openPdfView(link);
    }
  }
}
