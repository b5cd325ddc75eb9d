package com.solretra.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Empty shadow: Robolectric's own ActivityGroup shadow starts no child activity, this lets LocalActivityManager run. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
