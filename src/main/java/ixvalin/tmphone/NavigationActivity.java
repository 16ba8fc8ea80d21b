package ixvalin.tmphone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * A child of a NavigationGroupActivity: it opens the next screen inside the group, and back goes
 * back in the group.
 */
public class NavigationActivity extends Activity {

	public void goNextHistory(String id, Intent intent) {
		// Only works inside a NavigationGroupActivity, since the cast throws anywhere else.
		NavigationGroupActivity parent = (NavigationGroupActivity) getParent();
		View view = parent.getLocalActivityManager().startActivity(id, intent).getDecorView();
		// The child's window view goes on top of the group's history.
		parent.replaceView(view);
	}

	/**
	 * Back goes to the group, so it pops one view instead of finishing this child.
	 */
	@Override
	public void onBackPressed() {
		((NavigationGroupActivity) getParent()).back();
	}
}
