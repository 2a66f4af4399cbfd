// Stand-in: the POS terminal's beeper (device SDK, com.evretec). It makes no sound.
package com.evretec.smartposapi.device;

import android.content.Context;

public class Beeper {

    private static final Beeper self = new Beeper();

    public static Beeper getInstance() {
        return self;
    }

    public void startBeep(Context context, int frequency, int times, int durationMs, int intervalMs) {
    }
}
