package ixvalin.tmphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ixvalin.tmphone.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the app's screens, and what the screens show. */
final class User {
	/**
	 * Not instantiated: the class only holds static steps.
	 */
	private User() {
	}

	/** Types into a search box, presses the button and waits for the result banner. */
	static String search(Activity screen, int editId, String text, int buttonId) {
		((EditText) screen.findViewById(editId)).setText(text);
		// Pressing the button starts the search; banner() waits until its result is shown.
		screen.findViewById(buttonId).performClick();
		return banner(screen);
	}

	static String banner(Activity screen) {
		// Waits only for non-empty text, so text left in the banner by an earlier search ends the
		// wait at once.
		TextView banner = (TextView) screen.findViewById(R.id.ResultTextView);
		Host.waitFor(() -> banner.getText().length() > 0);
		return banner.getText().toString();
	}

	/** Each list row as "title|nation|singer|type icon". */
	static List<String> rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows are read from the
			// adapter whether or not the ListView has laid them out.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.toptext) + "|" + text(row, R.id.nationtext) + "|"
					+ text(row, R.id.singertext) + "|" + icon(row, R.id.SongTypeImg));
		}
		return rows;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The resource id of the image an ImageView shows. */
	static int icon(View view, int id) {
		Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
		// 0 when the ImageView shows nothing; otherwise the resource id Robolectric recorded when
		// the drawable was loaded.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Taps (or long-presses) a list row and gives back the menu dialog that opens. */
	static AlertDialog tapRow(Activity screen, int position, boolean longPress) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		if (longPress) {
			// The long-click listener is called directly, with the position also passed as the row
			// id.
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		} else {
			list.performItemClick(row, position, position);
		}
		// Null when no dialog has opened.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Finds a singer on the Singer tab and taps the first one found, which lists their songs. */
	static Activity singerSongs(TMPhone app, String name) {
		Activity singer = Host.tab(app, "singer");
		search(singer, R.id.SingerEdit, name, R.id.FindBtn);
		((ListView) singer.findViewById(R.id.list)).performItemClick(null, 0, 0);
		banner(singer);
		return singer;
	}

	/** The New/Hit tab's grid screen. */
	static Activity charts(TMPhone app) {
		return ((ActivityGroup) Host.tab(app, "newhit")).getLocalActivityManager().getActivity("TMPhone_newsong");
	}

	/** Taps the grid's Update cell and waits for the charts' download. */
	static void updateCharts(TMPhone app) {
		ShadowToast.reset();
		((GridView) charts(app).findViewById(R.id.newsonggrid)).performItemClick(null, 8, 8);
		Host.waitFor(() -> "新歌/排行已更新".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a cell of the New/Hit grid and gives back the chart that opens in the tab's group. */
	static Activity chart(TMPhone app, int cell) {
		Activity grid = charts(app);
		((GridView) grid.findViewById(R.id.newsonggrid)).performItemClick(null, cell, cell);
		// Lets the grid's click start the chart before it is looked up.
		ShadowLooper.idleMainLooper();
		// The chart is started under the id "newhit" in the grid's parent group, not in the grid's
		// own manager.
		return ((ActivityGroup) grid.getParent()).getLocalActivityManager().getActivity("newhit");
	}

	static void choose(AlertDialog menu, int item) {
		shadowOf(menu).clickOnItem(item);
	}
}
