package ixvalin.tmphone.host;

import org.robolectric.annotation.Implements;

/** Host: the real TabHost.TabSpec runs. */
@Implements(className = "android.widget.TabHost$TabSpec")
public class RealTabSpec {
}
