package com.solretra.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Empty shadow: Robolectric's own ActivityGroup shadow starts no child activity, this lets LocalActivityManager run. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealParentActivity {
}
