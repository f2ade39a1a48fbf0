package com.symevio.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Back as Android does it: pops the fragment back stack first (Robolectric's own Back only finishes). */
@Implements(Activity.class)
public class BackShadow extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    protected void onBackPressed() {
        if (real.getFragmentManager().isStateSaved() || !real.getFragmentManager().popBackStackImmediate()) {
            real.finish();
        }
    }
}
