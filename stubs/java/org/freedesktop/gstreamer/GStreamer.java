// A plain stand-in for GStreamer's Android glue: there is no native pipeline to load, so init only keeps the context.
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {
    private static Context mContext;

    public static void init(Context context) throws Exception {
        mContext = context;
    }
}
