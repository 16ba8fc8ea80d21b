package ixvalin.tmphone;

import android.app.ActivityGroup;
import android.view.View;

import java.util.ArrayList;

/**
 * An ActivityGroup that shows its children's views one at a time; back returns to the previous
 * view, or leaves when none is left.
 */
public class NavigationGroupActivity extends ActivityGroup {
	/**
	 * Views in the order they were shown. The last one is on screen.
	 */
	private ArrayList<View> history = new ArrayList<View>();

	public void replaceView(View view) {
		history.add(view);
		setContentView(view);
	}

	public void back() {
		// The first view is never popped. Back on it finishes the whole group.
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
