// Stand-in for ExoMedia 4.x (not served here): the scale types the app names.
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    NONE,
    FIT_XY
}
