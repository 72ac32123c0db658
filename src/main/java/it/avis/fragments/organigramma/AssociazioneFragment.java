/*
 * Draws the organization chart of one branch, read from the database, as rows of text.
 * onCreateView loads the branch named by the "sedeID" argument and inflates the layout. updateView
 * then clears the chart container and, for each role in the branch's role list, adds a heading
 * followed by one row and one thin separator per member. Sizes are given in dp, converted with the
 * screen density, and made larger on large screens. Each row carries a hidden two-state button
 * whose state lives only in its click handler.
 */
package it.avis.fragments.organigramma;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import it.avis.dbase.objects.MemberOrg;
import it.avis.dbase.objects.SedeObject;
import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;
import it.avis.util.MyLogger;
import it.avis.util.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssociazioneFragment extends AvisFragment {

	static final String TAGNAME = "AssociazioneFragment";

	private SedeObject mSedeObject;
	/**
	 * Screen density set in onCreate; dpToPixel multiplies by it, so it must be set before any
	 * section is drawn.
	 */
	private float scale;

	public AssociazioneFragment() {

		super(TAGNAME);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettingsTable = mApp.getDatabase().getSettingsTable();
		scale = mActivity.getResources().getDisplayMetrics().density;
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// recupero parametri
		String sede = "10000";
		// The value above is used when no arguments are set; when arguments exist, the "sedeID"
		// value replaces it.
		if (getArguments() != null)
			sede = getArguments().getString("sedeID");

		// A null result, for example for an unknown branch, makes updateView return without
		// drawing anything.
		mSedeObject = mApp.getDatabase().getSediTable().select(sede);

		mRoot = inflater.inflate(R.layout.avis_associazione, container, false);

		setHasOptionsMenu(true);

		// mRoot was assigned just above, so this first draw passes the null check.
		updateView(100);
		return mRoot;
	}

	@Override
	public synchronized void updateView(long percentual) {
		if (mRoot == null) {
			return;
		}
		if (mSedeObject == null)
			return;

		try {

			LinearLayout base = (LinearLayout) mRoot
					.findViewById(R.id.associazione_organigramma);

			// rimuovo tutti gli elementi
			base.removeAllViews();

			// The old views were removed just above, so a repeated call rebuilds the chart instead
			// of appending to it; this also resets every check button to unchecked.
			HashMap<String, ArrayList<MemberOrg>> memberList = mSedeObject
					.getOrganizarionsMap();

			// ciclo i valori
			for (String role : mSedeObject.getRolesList()) {

				// Sections appear in getRolesList order. A role absent from the map passes null,
				// updateSection throws, and the catch ends the loop, so later roles are not drawn.
				updateSection(base, role, memberList.get(role));
			}

		} catch (Exception e) {
			MyLogger.Error(TAGNAME,
					"Exception while updating Associazione fragment", e);
		}
	}

	private int dpToPixel(final float dp) {
		// Rounds to the nearest pixel: at density 1.5, 308 dp gives 462 px and 1 dp gives 1.5,
		// which rounds to 2 px.
		return Math.round(dp * scale);
	}

	public static boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; because the size constants grow with screen
		// size, both large and extra large screens count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void updateSection(final LinearLayout organigrammaLayout,
			final String role, final List<MemberOrg> members) throws Exception {

		int sepWidth = 0;
		int elWidth = 0;
		int viewMargin = 0;
		int buttonWidth = 0;

		// The heading and every member row share this single wrap-content by match-parent params
		// object.
		LayoutParams paramsW = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		if (isTablet(mActivity)) {
			// The separator and the name use the same width, so each separator lines up under the
			// name above it.
			sepWidth = dpToPixel(400f);
			viewMargin = dpToPixel(5f);
			elWidth = sepWidth;
			buttonWidth = dpToPixel(50f);
		} else {
			sepWidth = dpToPixel(308f);
			viewMargin = dpToPixel(2f);
			elWidth = sepWidth;
			buttonWidth = dpToPixel(30f);
		}

		// creo i layout parametrici

		LayoutParams paramsB = new LinearLayout.LayoutParams(buttonWidth,
				buttonWidth);
		paramsB.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);

		paramsB.gravity = Gravity.CENTER;

		LayoutParams paramsT = new LinearLayout.LayoutParams(elWidth,
				LayoutParams.MATCH_PARENT);
		paramsT.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);

		paramsT.gravity = Gravity.CENTER;

		LayoutParams paramsS = new LinearLayout.LayoutParams(sepWidth,
				dpToPixel(1f));
		paramsS.setMargins(viewMargin, viewMargin, viewMargin, viewMargin);

		paramsS.gravity = Gravity.CENTER;

		ContextThemeWrapper cw = new ContextThemeWrapper(mActivity,
				R.style.Title_Associazione);
		// The themed wrapper applies the Title_Associazione style to the heading only; member rows
		// use the plain activity context.
		TextView txtV = new TextView(cw);
		txtV.setText(role);
		txtV.setLayoutParams(paramsW);
		organigrammaLayout.addView(txtV);

		// An empty member list leaves only the heading for that role.
		for (int jj = 0; jj < members.size(); jj++) {
			MemberOrg member = members.get(jj);

			String name = StringHelper.capitalize(member.getName());
			String surname = StringHelper.capitalize(member.getSurname());

			LinearLayout layout = new LinearLayout(mActivity);

			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setWeightSum(6.0f);
			layout.setLayoutParams(paramsW);

			ImageButton button = new ImageButton(mActivity);
			button.setLayoutParams(paramsB);
			button.setOnClickListener(new CheckButtonHandler(button));
			// The button is gone from the layout and takes no space, although its click handler is
			// already attached.
			button.setVisibility(View.GONE);

			txtV = new TextView(mActivity);
			txtV.setText(name + " " + surname);
			txtV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
			txtV.setTextColor(getResources().getColor(
					R.color.associazione_members));
			txtV.setLayoutParams(paramsT);
			txtV.setGravity(Gravity.CENTER);
			layout.addView(txtV);

			// Adds the name first and the button after it, so the button sits to the right of the
			// name.
			layout.addView(button);

			View sep = new View(mActivity);
			sep.setLayoutParams(paramsS);
			sep.setBackgroundColor(getResources().getColor(
					R.color.associazione_separator));

			// Each member adds two children to the container: first the row, then its separator.
			organigrammaLayout.addView(layout);
			organigrammaLayout.addView(sep);

		}

	}

	public class CheckButtonHandler implements View.OnClickListener {

		private boolean mChecked;
		private ImageButton mButton;

		public CheckButtonHandler(final ImageButton button) {
			mButton = button;
			// Each new handler starts unchecked, so toggles are lost whenever updateView rebuilds
			// the chart.
			button.setBackgroundResource(R.drawable.consiglio_unchecked);
			mChecked = false;

		}

		@Override
		public void onClick(View v) {

			// XOR with true flips the flag, so each click alternates between the checked and
			// unchecked drawables.
			mChecked ^= true;

			if (mChecked) {
				mButton.setBackgroundResource(R.drawable.consiglio_checked);

			} else {
				mButton.setBackgroundResource(R.drawable.consiglio_unchecked);
			}

		}
	}

	@Override
	public synchronized void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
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

}
