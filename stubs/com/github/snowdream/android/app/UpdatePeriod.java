// Stand-in for the snowdream Android updater (not served here): how many hours lie between two checks (0: each start).
package com.github.snowdream.android.app;

public class UpdatePeriod {
    final int hours;

    public UpdatePeriod(int hours) {
        this.hours = hours;
    }
}
