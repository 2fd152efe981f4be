// Stand-in for the snowdream Android updater (not served here): how many hours lie between two checks (0: each start).
package com.github.snowdream.android.app;

public class UpdatePeriod {

    /** The hours are not kept: UpdateOptions checks at every start. */
    public UpdatePeriod(int hours) {
    }
}
