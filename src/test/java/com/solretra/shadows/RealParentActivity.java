package com.solretra.shadows;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from its own field, null for an activity that
 * an ActivityGroup embeds; this one answers the parent the framework attached. Its removeDialog
 * only forgets the dialog; this one dismisses it first, as Activity does.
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

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
