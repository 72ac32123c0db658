/*
 * Shows one news item that arrives as fragment arguments and lets the user share it. updateView
 * reads the "title", "description" and "image" keys and turns the description into plain text. It
 * then fills the image, text and title views and keeps the three values for the share menu item.
 */
package it.avis.fragments.news;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.ImageLoader;
import it.avis.util.MyLogger;

public class NewsPageFragment extends AvisFragment {

	static final String TAGNAME = NewsPageFragment.class.toString();
	/**
	 * Created in onCreateView, before the first updateView call uses it.
	 */
	private ImageLoader mImageLoader;

	// comunicazioni
	private String mTitle = null;
	private String mDescription = null;
	private String mImageSrc = null;

	public NewsPageFragment() {
		super(TAGNAME);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		mImageLoader = new ImageLoader(getActivity());
		mRoot = inflater.inflate(R.layout.avis_newspage, container, false);

		updateView(100);
		setHasOptionsMenu(true);
		return mRoot;
	}

	@Override
	public void updateView(long percentual) {

		// Guards against calls made before onCreateView has inflated the root.
		if (this.mRoot == null) {
			return;
		}

		try {
			Bundle b = getArguments();
			String title = null;
			String descr = null;
			String imgUrl = null;

			// Without arguments all three values stay null. replaceAll on the null description
			// then throws and the catch below logs it, so the views stay unfilled and mTitle stays
			// null.
			if (b != null) {
				title = getArguments().getString("title");
				descr = getArguments().getString("description");
				imgUrl = getArguments().getString("image");
			}

			backButton(true);

			// converto i link
			descr = descr.replaceAll("(?<!\")(https?://[^<>\\s()\"]*)",
					"<a href=\"$1\">$1</a>");

			// persisto solo ciò che mi serve per la condivisione
			mTitle = title;
			// The replaceAll call above wraps each bare http or https address in an anchor whose
			// href and text are that address, and it skips an address that directly follows a
			// double quote, as inside an existing href. fromHtml then parses that markup and
			// toString drops it, so mDescription holds plain text with entities decoded.
			mDescription = Html.fromHtml(descr).toString();
			mImageSrc = imgUrl;

			final ImageView imgNews = (ImageView) mRoot
					.findViewById(R.id.page_news_image);

			mImageLoader.displayImage(mImageSrc, imgNews);

			TextView txtV = (TextView) mRoot.findViewById(R.id.page_news_text);
			txtV.setText(mDescription);

			txtV = (TextView) mRoot.findViewById(R.id.page_news_title);
			txtV.setText(mTitle);

		} catch (Throwable e) {
			MyLogger.Error(TAGNAME, "An exception occurred", e);
		}

	}

	@Override
	public synchronized void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_share, menu);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_share) {
			// Without a title nothing is shared, yet the menu item still counts as handled.
			if (this.mTitle != null)
				shareNews(this.mTitle, this.mDescription,this.mImageSrc);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
