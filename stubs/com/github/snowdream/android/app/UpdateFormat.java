// Stand-in for the snowdream Android updater (not served here): the format of the update info.
package com.github.snowdream.android.app;

public enum UpdateFormat {
    XML
}
