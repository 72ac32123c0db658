/*
 * Tab-screen base that adds OnTabSelected; its static TAGNAME hides, not replaces, the inherited
 * instance tag.
 */
package it.avis.fragments;

public abstract class AvisTabFragment extends AvisFragment implements OnTabSelected
{
	static final String TAGNAME = AvisTabFragment.class.getSimpleName();

	public AvisTabFragment(final String tagname)
	{
		super(tagname);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}
