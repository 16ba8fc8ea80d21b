package ixvalin.tmphone.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host: an activity started by a LocalActivityManager gets its group back from getParent(), and
 * its finish() finishes it through the group, as on a device.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// When the shadow knows no parent, the parent that the group set in mParent is used.
		return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		Activity parent = getParent();
		if (parent != null) {
			// The group is told, so it can finish the child in its own way.
			parent.finishFromChild(realActivity);
		} else {
			super.finish();
		}
	}
}
