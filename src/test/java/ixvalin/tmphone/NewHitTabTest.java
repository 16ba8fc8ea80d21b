/*
 * Robolectric tests of the new-songs and charts tab. They cover opening a category inside the
 * tab's activity group, the rows each chart lists, simplified names, downloading the chart
 * database on first use, reporting a failed download, and the update check against the server's
 * timestamp. Network work ends with a toast, so the tests wait for a result by polling for that
 * toast. Charts are reached through User.charts and User.chart by their grid position.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import ixvalin.tmphone.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NewHitTabTest {

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Each chart row as "rank|title|singer". */
	private static List<String> chartRows(Activity chart) {
		ListView list = (ListView) chart.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// toptext and toptext2 are joined with no separator, so a title split across both
			// reads as one; an unranked row starts with an empty field.
			rows.add(User.text(row, R.id.ranktext) + "|" + User.text(row, R.id.toptext)
					+ User.text(row, R.id.toptext2) + "|" + User.text(row, R.id.singertext));
		}
		return rows;
	}

	/** The child's view that the tab's group shows. */
	private static View shown(ActivityGroup group) {
		// The shown screen is read as the first child of the content frame and compared by
		// identity with a child's decor view.
		return ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void waitForToast(String text) {
		// Polls through Host.waitFor until the latest toast equals text, because the toasts come
		// from work done in the background.
		Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aCategoryOpensItsChartInsideTheTabAndBackReturnsToTheGrid() throws Exception {
		TMPhone app = Host.start();
		User.updateCharts(app);
		Activity grid = User.charts(app);
		ActivityGroup group = (ActivityGroup) grid.getParent();

		Activity chart = User.chart(app, 4);
		assertSame(chart.getWindow().getDecorView(), shown(group));
		assertEquals("國語排行", User.text(chart.getWindow().getDecorView(), R.id.newhit_text));
		assertEquals(R.drawable.song_o01, User.icon(chart.getWindow().getDecorView(), R.id.newhit_image));
		assertEquals(Arrays.asList("001|千里之外|周杰倫.費玉清", "002|月亮代表我的心|鄧麗君", "003|甜蜜蜜|鄧麗君"),
				chartRows(chart));
		User.choose(User.tapRow(chart, 1, false), 3);
		assertEquals("月亮代表我的心", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getStringExtra("SONG_NAME"));

		// A full down and up pair is sent so the key reaches onBackPressed. Back must then put the
		// grid's view back in the group and leave the app running.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertSame(grid.getWindow().getDecorView(), shown(group));
		assertFalse(app.isFinishing());
	}

	@Test
	public void allNewSongsJoinTheThreeTablesAndOneTableShowsItsOwn() throws Exception {
		TMPhone app = Host.start();
		User.updateCharts(app);

		// Category 0 lists five unranked songs; category 2 has its own heading and shows only the
		// first two of them.
		assertEquals(Arrays.asList("|晴天|周杰倫", "|稻香|周杰倫", "|家後|江蕙", "|酒後的心聲|江蕙", "|Yesterday|The Beatles"),
				chartRows(User.chart(app, 0)));
		Activity mandarin = User.chart(app, 2);
		assertEquals("國語新歌", User.text(mandarin.getWindow().getDecorView(), R.id.newhit_text));
		assertEquals(Arrays.asList("|晴天|周杰倫", "|稻香|周杰倫"), chartRows(mandarin));
		assertEquals(Arrays.asList("001|Yesterday|The Beatles", "002|Let It Be|The Beatles"),
				chartRows(User.chart(app, 5)));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void localeCNShowsTheGB2NamesWhereTheyAreSet() throws Exception {
		TMPhone app = Host.start();
		User.updateCharts(app);

		// Under the zh-rCN locale, titles and singers come out in simplified form.
		assertEquals(Arrays.asList("001|爱拼才会赢|叶启田", "002|家后|江蕙"), chartRows(User.chart(app, 6)));
	}

	@Test
	public void aChartOpenedBeforeItsDBDownloadsItAndShowsItsSongs() throws Exception {
		TMPhone app = Host.start();

		Activity chart = User.chart(app, 4);
		// A ProgressDialog shows while the chart database downloads, and it is gone once the
		// updated toast appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitForToast("新歌/排行已更新");
		assertFalse(progress.isShowing());
		assertEquals(3, chartRows(chart).size());
	}

	@Test
	public void aDownloadThatFailsSaysSo() throws Exception {
		TMPhone app = Host.start();
		// Marks the server unreachable for the rest of this test, so every download attempt ends
		// in the failure toast.
		StandIns.unreachable(true);

		Activity chart = User.chart(app, 4);
		waitForToast("新歌/排行更新失敗");
		assertEquals(0, chartRows(chart).size());
		// The toast is reset so the second wait can only be met by a new failure toast from grid
		// cell 8, the cell that runs the update.
		ShadowToast.reset();
		((GridView) User.charts(app).findViewById(R.id.newsonggrid)).performItemClick(null, 8, 8);
		waitForToast("新歌/排行更新失敗");
	}

	@Test
	public void updateDownloadsOnlyWhenTheServersTimestampDiffers() throws Exception {
		TMPhone app = Host.start();
		User.updateCharts(app);

		ShadowToast.reset();
		((GridView) User.charts(app).findViewById(R.id.newsonggrid)).performItemClick(null, 8, 8);
		// No toast exists right after the click, which shows that the server check runs off the UI
		// thread.
		assertNull("the server is asked off the UI thread", ShadowToast.getTextOfLatestToast());
		waitForToast("新歌/排行已是最新");

		SQLiteDatabase charts = SQLiteDatabase.openDatabase(app.getDatabasePath("newsong.sql").getPath(), null, 0);
		// Overwriting the stored timestamp makes it differ from the server's, so the next update
		// must download.
		charts.execSQL("UPDATE UpdateChk SET timestamp = ?", new Object[] { "20250101000000" });
		charts.close();
		Activity chart = User.chart(app, 4);
		chart.findViewById(R.id.updateImg).performClick();
		waitForToast("新歌/排行已更新");

		charts = SQLiteDatabase.openDatabase(app.getDatabasePath("newsong.sql").getPath(), null, 0);
		Cursor stamp = charts.rawQuery("SELECT timestamp FROM UpdateChk", null);
		stamp.moveToFirst();
		// After the download, the stored timestamp holds the server's value, so the next click
		// finds them equal and reports the charts as current.
		assertEquals("20261201120000", stamp.getString(0));
		stamp.close();
		charts.close();
		ShadowToast.reset();
		chart.findViewById(R.id.updateImg).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		waitForToast("新歌/排行已是最新");
	}
}
