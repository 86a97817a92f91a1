// Stand-in for an outside SDK's start call that MainActivity makes (the SDK can't be had here); it
// does nothing.
package com.b.a;

import android.app.Activity;

public class a {

    public static void a(Activity activity) {
    }
}
