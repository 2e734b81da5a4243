// Stand-in for Fabric, whose crash reporting no registry here serves: it sets up no reporting.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
