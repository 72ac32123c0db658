package it.avis.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one text tab per page, titled by the adapter's page title. A tap
 * selects the page, and a line under the selected tab follows the pager as it scrolls. Tabs share
 * the width evenly when they fit, otherwise the strip scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView
{
	public interface TabColorizer
	{
		int getIndicatorColor(int position);
	}

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private TabColorizer mColorizer;

	public SlidingTabLayout(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(TabColorizer colorizer)
	{
		mColorizer = colorizer;
		mTabStrip.invalidate();
	}

	public void setViewPager(ViewPager viewPager)
	{
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		viewPager.addOnPageChangeListener(new PageListener());

		PagerAdapter adapter = viewPager.getAdapter();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++)
		{
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTypeface(Typeface.DEFAULT_BOLD);
			tab.setPadding(pad, pad, pad, pad);
			final int position = i;
			tab.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mViewPager.setCurrentItem(position);
				}
			});
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		mTabStrip.moveTo(viewPager.getCurrentItem(), 0f);
	}

	private class PageListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			mTabStrip.moveTo(position, positionOffset);
		}

		@Override
		public void onPageSelected(int position)
		{
			mTabStrip.moveTo(position, 0f);
		}

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}
	}

	/**
	 * The row of tabs. It draws the indicator under the tab at mPosition, shifted by mOffset
	 * (0..1) towards the next tab while the pager is between two pages.
	 */
	private class TabStrip extends LinearLayout
	{
		private final Paint mPaint = new Paint();
		private final int mThickness;
		private int mPosition;
		private float mOffset;

		TabStrip(Context context)
		{
			super(context);
			setWillNotDraw(false);
			mThickness = (int) (3 * getResources().getDisplayMetrics().density);
		}

		void moveTo(int position, float offset)
		{
			mPosition = position;
			mOffset = offset;
			if (position >= 0 && position < getChildCount())
			{
				View tab = getChildAt(position);
				// Keeps the selected tab centred when the strip is wider than the screen.
				int x = tab.getLeft() + (int) (offset * tab.getWidth());
				SlidingTabLayout.this.scrollTo(x - (SlidingTabLayout.this.getWidth() - tab.getWidth()) / 2, 0);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if (mPosition < 0 || mPosition >= getChildCount())
				return;
			View tab = getChildAt(mPosition);
			float left = tab.getLeft();
			float right = tab.getRight();
			if (mOffset > 0f && mPosition + 1 < getChildCount())
			{
				View next = getChildAt(mPosition + 1);
				left += mOffset * (next.getLeft() - left);
				right += mOffset * (next.getRight() - right);
			}
			mPaint.setColor(mColorizer != null ? mColorizer.getIndicatorColor(mPosition) : Color.DKGRAY);
			canvas.drawRect(left, getHeight() - mThickness, right, getHeight(), mPaint);
		}
	}
}
