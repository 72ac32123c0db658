package it.avis.fragments.meteo;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.avis.fragments.AvisFragment;
import it.avis.sdk.R;

/**
 * Legend of the meteo tab: one row per drop colour with the supply state it stands for. The
 * view is built in code.
 */
public class MeteoLegendaFragment extends AvisFragment
{
	private static final String TAGNAME = MeteoLegendaFragment.class.getName();

	/**
	 * Drops in the order of the states, from surplus to empty stocks, with their meaning. The
	 * codes MeteoFragment maps to them: E giallo, S verde, F arancio, U rossa, Z nera.
	 */
	private static final int[] DROPS = { R.drawable.goccia_giallo, R.drawable.goccia_verde, R.drawable.goccia_arancio, R.drawable.goccia_rossa, R.drawable.goccia_nera };
	private static final String[] MEANINGS = {
			"Eccedenza: le scorte superano il fabbisogno",
			"Disponibilità sufficiente: le scorte coprono il fabbisogno",
			"Carenza: le scorte sono scarse, servono donazioni",
			"Urgenza: le scorte sono in forte carenza, dona appena puoi",
			"Emergenza: le scorte sono esaurite" };

	public MeteoLegendaFragment()
	{
		super(TAGNAME);
	}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		Context context = inflater.getContext();
		int pad = (int) (8 * getResources().getDisplayMetrics().density);

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < DROPS.length; i++)
		{
			LinearLayout row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, pad, 0, pad);

			ImageView drop = new ImageView(context);
			drop.setImageResource(DROPS[i]);
			drop.setAdjustViewBounds(true);
			row.addView(drop, new LinearLayout.LayoutParams(6 * pad, 6 * pad));

			TextView text = new TextView(context);
			text.setText(MEANINGS[i]);
			text.setPadding(2 * pad, 0, 0, 0);
			row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

			list.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		mRoot = scroll;
		setHasOptionsMenu(true);
		return mRoot;
	}

	@Override
	public void updateView(long percentual)
	{
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		menu.clear();
		inflater.inflate(R.menu.sedi_back, menu);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showLogoAndTitle("Legenda");
		backButton(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		showLogo();
	}
}
