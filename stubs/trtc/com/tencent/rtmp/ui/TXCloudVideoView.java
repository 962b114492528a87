/*
 * Stand-in for Tencent LiteAVSDK's com.tencent.rtmp.ui.TXCloudVideoView: the view video is drawn
 * into. The TRTCCloud stand-in shows what it would render there as a caption.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
