/*
 * Shows a ViewPager of up to four tabs (HOME, NEWS, METEO, PROFILO) below a SlidingTabLayout
 * strip, and calls onSelectedTab on the tab fragment that becomes current. onCreate builds the
 * mTabs list. onViewCreated then connects the pager, its adapter, this page listener and the
 * strip. The adapter and the page callbacks all read the same list by position. The host activity
 * calls onFragmentVisible to notify the current tab again when this fragment is shown again. That
 * call relies on mCurrentPosition, which every page selection updates.
 */
package it.avis.toscana;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.avis.fragments.AvisFragment;
import it.avis.fragments.AvisTabFragment;
import it.avis.manager.AvisFragmentManager;
import it.avis.util.MyLogger;
import it.avis.util.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class AVISSlidingTabsFragment extends Fragment implements
        ViewPager.OnPageChangeListener
{
    static final String TAGNAME = AVISSlidingTabsFragment.class.toString();
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * Insertion order is tab order: pager position i always maps to mTabs.get(i).
     */
    private List<AVISPagerItem> mTabs = new ArrayList<>();
    /**
     * Starts at 0 to match the pager's first page before any selection event arrives.
     */
    private int mCurrentPosition = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A single try wraps all four adds. If, for example, the NEWS item throws, only HOME is in
        // the list, and METEO and PROFILO are never added.
        try {
            mTabs.add(new AVISPagerItem("HOME", AvisFragmentManager.FRAGMENT_HOME_TOSCANA));
            mTabs.add(new AVISPagerItem("NEWS", AvisFragmentManager.FRAGMENT_NEWS));
            mTabs.add(new AVISPagerItem("METEO", AvisFragmentManager.FRAGMENT_METEO));
            mTabs.add(new AVISPagerItem("PROFILO", AvisFragmentManager.FRAGMENT_PROFILO));
        } catch (Throwable e) {
            MyLogger.Error(TAGNAME,
                    "Cannot instantiate fragment", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.avis_content_fragment, container,
                false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        mViewPager = (ViewPager) view.findViewById(R.id.avis_pager);
        // Uses the child fragment manager so the tab fragments are scoped to this fragment, not to
        // the activity.
        mViewPager.setAdapter(new AVISFragmentPagerAdapter(
                getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.avis_tabs);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                // Returns the same colour for every position, so the indicator looks the same on
                // every tab.
                return AVISSlidingTabsFragment.this.getResources().getColor(
                        R.color.blue_avis);
            }

        });
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        mViewPager.forceLayout();
        MyLogger.Debug(TAGNAME, "OnPageSelected:" + position);
        // Records the position before notifying the tab, so a later onFragmentVisible call targets
        // the page now on screen.
        mCurrentPosition = position;
        // Has no bounds check. The pager reports only positions below getCount(), which is
        // mTabs.size().
        mTabs.get(position).getFragment().onSelectedTab();
    }

    public void onFragmentVisible()
    {
        // Guards the case where mTabs is shorter than expected. For example, if the first item
        // fails, the list is empty and index 0 would be past its end.
        if (mTabs.size() > mCurrentPosition)
        {
            mTabs.get(mCurrentPosition).getFragment().onSelectedTab();
        }
    }

    static class AVISPagerItem
    {
        private final CharSequence mTitle;
        private final AvisTabFragment mAvisFragment;

        /**
         * Gets the fragment by ID and rejects any that is not an AvisTabFragment. A rejected
         * fragment throws out of onCreate's loop, so every stored item can receive onSelectedTab.
         */
        AVISPagerItem(final CharSequence title, final int fragmentID) throws Exception
        {
            mTitle = title;
            final AvisFragment fragment = AvisFragmentManager
                    .getFragment(fragmentID);
            if (!(fragment instanceof AvisTabFragment))
            {
                throw new Exception(
                        "Cannot instantiare fragment with id:"
                                + fragmentID
                                + " (not able to cast to AvisTabFragment");
            } else
            {
                mAvisFragment = (AvisTabFragment) fragment;
            }
        }

        /**
         * Returns the stored instance on every call; no new fragment is built.
         */
        AvisFragment createFragment()
        {
            return mAvisFragment;
        }

        CharSequence getTitle()
        {
            return mTitle;
        }

        AvisTabFragment getFragment()
        {
            return mAvisFragment;
        }
    }

    /**
     * Pager adapter serving the tab fragments; {@link #getPageTitle(int)} supplies
     * the titles shown in the {@link SlidingTabLayout}.
     */
    class AVISFragmentPagerAdapter extends FragmentStatePagerAdapter
    {

        AVISFragmentPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object)
        {
            // Tab fragments are kept, nothing is destroyed
        }

        @Override
        public Fragment getItem(final int i)
        {
            // Hands back the pre-built instance, so each position always maps to the same fragment
            // object.
            return mTabs.get(i).createFragment();
        }

        @Override
        public int getCount()
        {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(final int position)
        {
            // These titles are the labels the SlidingTabLayout shows for each page.
            return mTabs.get(position).getTitle();
        }

    }

}
