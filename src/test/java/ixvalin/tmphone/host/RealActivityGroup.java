package ixvalin.tmphone.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Host: the real ActivityGroup runs, in place of Robolectric's recording shadow. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowChildActivity {
}
