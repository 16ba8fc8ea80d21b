package ixvalin.tmphone.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Host: the real TabActivity runs, in place of Robolectric's recording shadow. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowChildActivity {
}
