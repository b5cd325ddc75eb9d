package com.solretra.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, null for an activity that
 * an ActivityGroup embeds; this one answers the parent the framework attached.
 */
@Implements(Activity.class)
public class RealParentActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
    }
}
