/*
 * Robolectric tests of the song row menu shared by the song, singer and chart lists, and of the
 * sliding command drawer. Machine actions are checked by reading what StandIns.machine() receives,
 * favourites by reading fav2.sql, and YouTube by the next started intent. The same action must
 * send the same code format whichever list it comes from.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.SlidingDrawer;

import ixvalin.tmphone.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
	/**
	 * Positions in the row menu as passed to User.choose. Context item ids are different: in the
	 * tests below, id 2 inserts and id 1 reserves.
	 */
	private static final int RESERVE = 0;
	private static final int INSERT = 1;
	private static final int FAVOURITE = 2;
	private static final int YOUTUBE = 3;

	@After
	public void tearDown() {
		Host.stop();
	}

	private static String received() throws InterruptedException {
		// Returns the next message the machine received, or null if none arrives within the wait,
		// which makes the following assertEquals fail.
		return StandIns.machine().next(3000);
	}

	@Test
	public void reserveAndInsertSendTheSongToTheMachine() throws Exception {
		Activity song = Host.start().getCurrentActivity();
		User.search(song, R.id.SongEdit, "愛拼才", R.id.FindBtn);

		User.choose(User.tapRow(song, 0, false), RESERVE);
		assertEquals("a1000123", received());
		User.choose(User.tapRow(song, 0, true), INSERT);
		assertEquals("d1000123", received());
	}

	@Test
	public void theSongCodeRuleOnEveryMenu() throws Exception {
		TMPhone app = Host.start();
		Activity song = app.getCurrentActivity();

		User.search(song, R.id.SongEdit, "小城故", R.id.FindBtn);
		User.choose(User.tapRow(song, 0, false), RESERVE);
		assertEquals("a45", received());
		// A context item selected after the menu acts on the song tapped last; item id 2 sends the
		// insert form.
		song.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("d45", received());

		User.search(song, R.id.SongEdit, "海闊天", R.id.FindBtn);
		User.choose(User.tapRow(song, 0, false), RESERVE);
		song.onContextItemSelected(new RoboMenuItem(2));
		// For this song, neither reserve nor the insert item is expected to send anything.
		assertNull(StandIns.machine().next(300));

		Activity singer = User.singerSongs(app, "鄧");
		User.choose(User.tapRow(singer, 0, false), RESERVE);
		// The first song under this singer is stored with SongNo 23456m, as the favourites check
		// below shows, yet it goes out as 1023456, so the code sent is not simply the stored
		// number.
		assertEquals("a1023456", received());
		singer.onContextItemSelected(new RoboMenuItem(2));
		assertEquals("d1023456", received());

		User.updateCharts(app);
		Activity chart = User.chart(app, 4);
		User.choose(User.tapRow(chart, 0, false), INSERT);
		assertEquals("d56790", received());
		// In the chart, item id 1 sends the reserve form for the same song.
		chart.onContextItemSelected(new RoboMenuItem(1));
		assertEquals("a56790", received());
	}

	@Test
	public void addToFavouritesSavesTheSongOnceFromEveryList() throws Exception {
		TMPhone app = Host.start();
		Activity song = app.getCurrentActivity();
		User.search(song, R.id.SongEdit, "晴天", R.id.FindBtn);

		User.choose(User.tapRow(song, 0, false), FAVOURITE);
		assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());
		User.choose(User.tapRow(song, 0, false), FAVOURITE);
		// Adding a song that is already saved gives a different toast and adds no second row.
		assertEquals("這首歌已在我的最愛", ShadowToast.getTextOfLatestToast());

		Activity singer = User.singerSongs(app, "鄧");
		User.choose(User.tapRow(singer, 0, false), FAVOURITE);
		assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());

		User.updateCharts(app);
		User.choose(User.tapRow(User.chart(app, 4), 0, false), FAVOURITE);
		assertEquals("已加入我的最愛", ShadowToast.getTextOfLatestToast());

		SQLiteDatabase fav = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("fav2.sql").getPath(), null, 0);
		Cursor rows = fav.rawQuery("SELECT SongNo, Jemok, SinName, Country, SongType FROM FavSong", null);
		List<String> saved = new ArrayList<String>();
		while (rows.moveToNext()) {
			saved.add(rows.getString(0) + "|" + rows.getString(1) + "|" + rows.getString(2) + "|"
					+ rows.getInt(3) + "|" + rows.getInt(4));
		}
		rows.close();
		fav.close();
		// Three rows for four adds confirm that the duplicate was skipped; Country and SongType
		// are read back as integers.
		assertEquals(Arrays.asList("56789|晴天|周杰倫|2|4", "23456m|甜蜜蜜|鄧麗君|2|2", "56790|千里之外|周杰倫.費玉清|2|5"),
				saved);
	}

	@Test
	public void youTubeOpensTheSongsVideos() throws Exception {
		TMPhone app = Host.start();
		Activity song = app.getCurrentActivity();
		User.search(song, R.id.SongEdit, "稻香", R.id.FindBtn);

		User.choose(User.tapRow(song, 0, false), YOUTUBE);

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The video screen gets the song title and the singer name as extras.
		assertEquals(TMPhone_youtube.class.getName(), started.getComponent().getClassName());
		assertEquals("稻香", started.getStringExtra("SONG_NAME"));
		assertEquals("周杰倫", started.getStringExtra("SINGER_NAME"));
	}

	@Test
	public void everyDrawerCellSendsItsCommandAndTheHandleShowsOpenOrClosed() throws Exception {
		List<String> codes = new ArrayList<String>();
		// Twenty-six expected codes in cell order, each sent as c plus the number; 40 appears
		// twice, so two cells send the same command.
		for (int code : new int[] { 7, 8, 22, 9, 10, 3, 4, 6, 5, 40, 23, 21, 20, 33, 34, 15, 16, 18, 17, 19,
				40, 41, 13, 14, 42, 43 }) {
			codes.add("c" + code);
		}
		TMPhone app = Host.start();
		for (Activity screen : new Activity[] { app.getCurrentActivity(), Host.tab(app, "singer"),
				Host.tab(app, "favourite"), User.charts(app), User.chart(app, 0) }) {
			SlidingDrawer drawer = (SlidingDrawer) screen.findViewById(R.id.slidingdrawer);
			drawer.open();
			// The handle shows the off image while the drawer is open and the normal image once it
			// is closed.
			assertEquals(R.drawable.handle_normal_off, User.icon(drawer, R.id.handle));
			GridView grid = (GridView) screen.findViewById(R.id.functiongrid);
			List<String> sent = new ArrayList<String>();
			for (int cell = 0; cell < grid.getAdapter().getCount(); cell++) {
				grid.performItemClick(null, cell, cell);
				// One message is awaited per cell, so a cell that sends nothing leaves a null
				// entry and the list comparison fails.
				sent.add(received());
			}
			assertEquals(screen.toString(), codes, sent);
			drawer.close();
			assertEquals(R.drawable.handle_normal, User.icon(drawer, R.id.handle));
		}
	}
}
