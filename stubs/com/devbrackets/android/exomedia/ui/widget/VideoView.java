// Stand-in for ExoMedia 4.x's VideoView (not served here): a RelativeLayout that holds the
// platform's VideoView and hands it the stream to play.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class VideoView extends android.widget.RelativeLayout {

    private final android.widget.VideoView video;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoPath(String path) {
        video.setVideoPath(path);
    }

    public void setVideoURI(Uri uri) {
        video.setVideoURI(uri);
    }

    public void start() {
        video.start();
    }

    public void stopPlayback() {
        video.stopPlayback();
    }

    /** Accepted and not applied: the platform's VideoView scales the picture itself. */
    public void setScaleType(ScaleType scaleType) {
    }

    /** Accepted and not applied, as setScaleType. */
    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }
}
