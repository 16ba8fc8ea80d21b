/*
 * Prints a text picture of TMPhone's first screen after Host.start: the download dialog's progress
 * text, whether it closed and whether the song DB file exists, then the tab labels with the
 * current one bracketed, then every shown text view of the current activity's window, depth first.
 */
package ixvalin.tmphone.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import ixvalin.tmphone.R;
import ixvalin.tmphone.TMPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (not part of the test run): the host starts the stand-ins and
 * TMPhone as the launcher does, lets its first start run, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTMPhone {

	@Test
	public void start() throws Exception {
		TMPhone app = Host.start();
		// Null when no dialog was shown during the start.
		if (ShadowDialog.getLatestDialog() != null) {
			TextView progress = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progress_Txt);
			System.out.println("download_dialog: " + progress.getText() + (ShadowDialog.getLatestDialog()
					.isShowing() ? "" : ", closed") + "; 2pM.sql at " + app.getDatabasePath("2pM.sql")
					+ (app.getDatabasePath("2pM.sql").exists() ? "" : " missing"));
		}
		TabWidget tabs = app.getTabWidget();
		StringBuilder labels = new StringBuilder("tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			// The current tab is wrapped in brackets, so tabs A and B with B shown print as "tabs:
			// A [B]".
			labels.append(i == app.getTabHost().getCurrentTab() ? " [" : " ").append(label.getText())
					.append(i == app.getTabHost().getCurrentTab() ? "]" : "");
		}
		System.out.println(labels);
		Activity screen = app.getCurrentActivity();
		System.out.println(screen.getClass().getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
		Host.stop();
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden group ends the
		// walk for its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// A text view with no text prints its hint in parentheses; one with neither text nor hint
		// prints nothing.
		if (view instanceof TextView && (((TextView) view).length() > 0 || ((TextView) view).getHint() != null)) {
			TextView text = (TextView) view;
			System.out.println("  " + view.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
