/*
 * Shows the stored news as a list and opens the item the user taps. updateView reloads every row
 * from the news table into mData, the list behind the private adapter, and then asks the ListView
 * to redraw. It runs on each resume. It also runs whenever the activity receives an
 * "it.avis.update" broadcast whose "percentual" extra is 100; that receiver is registered in
 * onCreate and removed in onDestroy. Depending on the app constants, a tap either opens the item's
 * link in a web view or hands its title, image and description to the news page fragment.
 */
package it.avis.fragments.news;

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

import it.avis.dbase.NewsEntry;
import it.avis.fragments.AvisFragment;
import it.avis.fragments.AvisTabFragment;
import it.avis.manager.AvisBaseFragmentManager;
import it.avis.news.ItemList;
import it.avis.news.rss.News;
import it.avis.sdk.AvisApplication;
import it.avis.sdk.AvisConstant;
import it.avis.sdk.R;
import it.avis.util.ImageLoader;
import it.avis.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab that lists the stored news and refreshes itself when an "it.avis.update" broadcast
 * reports 100 percent.
 */
public class NewsFragment extends AvisTabFragment {
	/**
	 * Passed to the base class and used as the log tag.
	 */
	private static final String TAGNAME = "it.avis.fragments.news.NewsFragment";
	/**
	 * Rows shown by the adapter; the adapter's add and remove methods change this list directly,
	 * so the fragment and the adapter work on one shared list.
	 */
	private ArrayList<ItemList> mData = new ArrayList<ItemList>();
	/**
	 * Filled by the adapter constructor, so the adapter must exist before getView runs, which
	 * onCreate ensures.
	 */
	private LayoutInflater mInflater = null;
	private EventsListAdapter mAdapter = null;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Read in onCreate; the click listener checks it to choose between a web view and the in-app
	 * page.
	 */
	private AvisConstant mAVISCostant = null;

	public NewsFragment() {
		super(TAGNAME);
	}

	public static class ViewHolder {
		public TextView title;
		public TextView date;
		public ImageView image;
		public int id;

	}

	@Override
	public synchronized void updateView(long percentual) {
		// The percentual argument is not used: every call replaces the rows with the full contents
		// of the news table.
		List<NewsEntry> news = ((AvisApplication) mActivity.getApplication())
				.getDatabase().getNewsTable().selectAll();
		// Shows the back button on every reload.
		backButton(true);
		// Clearing first keeps rows from doubling when both onResume and the broadcast reload the
		// list.
		mAdapter.removeAll();
		// If adding fails part-way, the rows added so far stay and are still drawn by the notify
		// below.
		try {
			for (NewsEntry item : news) {
				mAdapter.addItem(item);
			}
		} catch (Exception e) {
			MyLogger.Error(TAGNAME, "Exception on update news", e);
		}

		// inform the adapter data was modified
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Crea un adapter custom di News
	 * 
	 */
	private class EventsListAdapter extends BaseAdapter {
		private ImageLoader mImageLoader;

		/**
		 * Costruttore default
		 */
		public EventsListAdapter() {

			mInflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mImageLoader = new ImageLoader(mActivity);
		}

		/**
		 * Add new item
		 * 
		 * @param item
		 */
		public void addItem(final ItemList item) {
			mData.add(item);
		}

		public void remove(final ItemList item) {
			mData.remove(item);
			notifyDataSetChanged();
		}

		public void removeAll() {

			// Empties the list one element at a time from the front; on an already empty list it
			// only notifies.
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
		public ItemList getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow list order rather than the stored
			// entries.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemList item = getItem(position);
			ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(R.layout.news_list_row, null);

			// Every call inflates a new row; an item that is not a News keeps the layout's default
			// contents and a holder with null fields.
			if (item instanceof News) {
				// lo compongo manualmente

				News itemN = (News) item;
				holder.title = (TextView) view.findViewById(R.id.news_title);
				holder.image = (ImageView) view.findViewById(R.id.news_image);

				String strTitle = itemN.getTitle();

				holder.title.setText(strTitle);

				holder.date = (TextView) view.findViewById(R.id.news_date);
				holder.date.setText(itemN.getPubDateIta());

				// ImageLoader loads the picture from the item's URL into this row's image view.
				mImageLoader.displayImage(
						itemN.getImgUrl(), holder.image);

				
			}

			view.setTag(holder);
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new EventsListAdapter();

		mAVISCostant = mApp.getAVISConstants();

		registerBcastEvents();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBcastEvents();
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.avis_news, container, false);
		setHasOptionsMenu(true);

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is looked up through the activity, so the fragment's view must already be
		// attached when onResume runs.
		final ListView lsvNews = (ListView) mActivity
				.findViewById(R.id.news_list);

		lsvNews.setAdapter(mAdapter);

		lsvNews.setOnItemClickListener(new NewsItemClickListener());

		// Loads the rows on every resume, whether or not a broadcast has arrived.
		updateView(100);
	}

	@Override
	public synchronized void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void registerBcastEvents() {
		super.registerBcastEvents();
		// Removing an earlier receiver first keeps the activity from holding two receivers that
		// would both reload the list.
		if (mReceiver != null)
			unRegisterBcastEvents();
		mReceiver = new BroadcastListener();

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("it.avis.update");
		mActivity.registerReceiver(mReceiver, mIntentFilter);

	}

	@Override
	public void unRegisterBcastEvents() {
		super.unRegisterBcastEvents();
		if (mReceiver != null)
			mActivity.unregisterReceiver(mReceiver);
		// Cleared so that a second unregister call skips the unregister and a later register
		// starts fresh.
		mReceiver = null;
	}

	protected class BroadcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Only a report of exactly 100 reloads the list; a value such as 50, or a missing
			// extra read as 0, is ignored.
			if (intent.getAction().equals("it.avis.update")
					&& extras.getInt("percentual") == 100) {
				updateView(100);
			}
		}
	}

	/**
	 * LIstener personalizzato per il click di elementi della lista News
	 * 
	 * 
	 */
	private class NewsItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(final AdapterView<?> parent, final View view,
				final int position, final long id) {

			ItemList it = mAdapter.getItem(position);

			if (it instanceof News) {

				if (mAVISCostant.isAVISNazionale()) {

					String url = ((News) it).getLink();

					openWebView(url);

				} else {

					// NewsPageFragment reads back these same three keys in its updateView.
					Bundle arg = new Bundle();
					News itemN = (News) it;
					arg.putString("title", itemN.getTitle());
					arg.putString("image", itemN.getImgUrl());
					arg.putString("description", itemN.getDescription());

					// The page fragment gets the bundle before it is opened, so its onCreateView
					// can read it.
					AvisFragment newFragment = AvisBaseFragmentManager.getFragment(AvisBaseFragmentManager.FRAGMENT_NEWS_PAGE_ID);
					newFragment.setArguments(arg);

					openFragment(newFragment);

				}

			}

		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSelectedTab() {
		// refresh dell'activity
		showLogoAndTitle("AVIS");
		// Hides the back button when the tab is selected; the next updateView shows it again.
		backButton(false);
	}
}
