package it.avis.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that tells a listener of every touch on the map, so that a scroll view around it
 * can leave the gestures to the map.
 */
public class SedeMapFragment extends SupportMapFragment
{
	public interface OnTouchListener
	{
		void onTouch();
	}

	private OnTouchListener mListener;

	public void setListener(OnTouchListener listener)
	{
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View map = super.onCreateView(inflater, container, savedInstanceState);
		TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
		if (map != null)
			wrapper.addView(map);
		return wrapper;
	}

	private class TouchableWrapper extends FrameLayout
	{
		TouchableWrapper(Context context)
		{
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			if (mListener != null)
				mListener.onTouch();
			return super.dispatchTouchEvent(event);
		}
	}
}
