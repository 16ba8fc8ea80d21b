/*
 * Robolectric tests of the favourites tab. Songs are put in through the Song tab's menu, then the
 * tests check the result banner, the rows, filtering by typing and by voice, and the row menu's
 * actions. Rows are read through User.rows as title|country|singer|icon, where the icon id follows
 * the song type stored with the favourite. Each test starts the app with Host.start, and Host.stop
 * runs after every test.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ixvalin.tmphone.host.Host;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class FavouriteTabTest {
	/**
	 * Positions in the favourites row menu. In the Song tab's menu, position 2 adds a favourite;
	 * here it removes one.
	 */
	private static final int RESERVE = 0;
	private static final int INSERT = 1;
	private static final int REMOVE = 2;
	private static final int YOUTUBE = 3;

	@After
	public void tearDown() {
		Host.stop();
	}

	/** Adds each song to the favourites through the Song tab's menu. */
	private static void addFavourites(TMPhone app, String... titles) {
		Activity song = Host.tab(app, "song");
		for (String title : titles) {
			// Each search takes its first hit, so every title must be specific enough to put the
			// wanted song first. Position 2 of the Song tab menu is its add-to-favourites entry.
			User.search(song, R.id.SongEdit, title, R.id.FindBtn);
			User.choose(User.tapRow(song, 0, false), 2);
		}
	}

	private static String banner(Activity favourite) {
		return ((TextView) favourite.findViewById(R.id.ResultTextView)).getText().toString();
	}

	@Test
	public void songsAddedOnOtherTabsShowWhenTheTabOpens() throws Exception {
		TMPhone app = Host.start();
		Activity favourite = Host.tab(app, "favourite");
		assertEquals(0, ((ListView) favourite.findViewById(R.id.list)).getAdapter().getCount());

		addFavourites(app, "晴天");
		// The tab is fetched again after each add, so the check sees the list as it is when the
		// tab opens.
		favourite = Host.tab(app, "favourite");
		assertEquals(" 1 results", banner(favourite));
		addFavourites(app, "甜蜜蜜");
		favourite = Host.tab(app, "favourite");

		assertEquals(" 2 results", banner(favourite));
		assertEquals(Arrays.asList("晴天|國|周杰倫|" + R.drawable.tp_4, "甜蜜蜜|國|鄧麗君|" + R.drawable.tp_2),
				User.rows(favourite));
	}

	@Test
	public void favouritesLoadWhereTheAppsFilesCannotBeWorldReadable() throws Exception {
		// From target SDK 24, Android rejects world-readable file modes with a SecurityException.
		// Setting the target before start checks that favourites still load under that rule.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
		TMPhone app = Host.start();
		addFavourites(app, "晴天");

		assertEquals(Arrays.asList("晴天|國|周杰倫|" + R.drawable.tp_4), User.rows(Host.tab(app, "favourite")));
	}

	@Test
	public void typingFiltersByNumberAnywhereAndTitleOrSingerAsAPrefix() throws Exception {
		TMPhone app = Host.start();
		addFavourites(app, "晴天", "千里之", "甜蜜蜜");
		Activity favourite = Host.tab(app, "favourite");
		EditText box = (EditText) favourite.findViewById(R.id.AllEdit);

		// A number matches anywhere: 6m lies inside 23456m, the SongNo stored for that song, and
		// not at its start.
		box.setText("6m");
		assertEquals(Arrays.asList("甜蜜蜜|國|鄧麗君|" + R.drawable.tp_2), User.rows(favourite));
		box.setText("千");
		assertEquals(" 1 results", banner(favourite));
		box.setText("周");
		assertEquals(" 2 results", banner(favourite));
		// 天 ends 晴天 but begins no title or singer among the three favourites, so prefix matching
		// finds none.
		box.setText("天");
		assertEquals(" 0 results", banner(favourite));
		// Clearing the box brings back all three favourites.
		box.setText("");
		assertEquals(" 3 results", banner(favourite));
	}

	@Test
	public void theMenuRemovesReservesInsertsAndOpensYouTube() throws Exception {
		TMPhone app = Host.start();
		addFavourites(app, "愛拼才", "晴天");
		Activity favourite = Host.tab(app, "favourite");

		User.choose(User.tapRow(favourite, 0, false), RESERVE);
		assertEquals("a1000123", StandIns.machine().next(3000));
		// Row 0 is the first song added. Reserve sends a followed by its code, and insert sends d
		// followed by the same code.
		User.choose(User.tapRow(favourite, 0, true), INSERT);
		assertEquals("d1000123", StandIns.machine().next(3000));
		User.choose(User.tapRow(favourite, 1, false), YOUTUBE);
		assertEquals("晴天", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getStringExtra("SONG_NAME"));

		// Removing a song updates the banner and the rows at once, without reopening the tab.
		User.choose(User.tapRow(favourite, 0, false), REMOVE);
		assertEquals("已從我的最愛移除", ShadowToast.getTextOfLatestToast());
		assertEquals(" 1 results", banner(favourite));
		assertEquals(Arrays.asList("晴天|國|周杰倫|" + R.drawable.tp_4), User.rows(favourite));
	}

	@Test
	public void voiceFillsTheBoxAndFilters() throws Exception {
		TMPhone app = Host.start();
		addFavourites(app, "晴天", "甜蜜蜜");
		Activity favourite = Host.tab(app, "favourite");

		favourite.findViewById(R.id.VoiceBtn).performClick();
		// Only the first recognizer result is used; the alternative spelling is ignored.
		Intent asked = Host.answer(app, favourite, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("鄧麗君", "登麗君"))));

		assertEquals("請輸入歌號、歌名或歌手", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		assertEquals("鄧麗君", ((EditText) favourite.findViewById(R.id.AllEdit)).getText().toString());
		assertEquals(Arrays.asList("甜蜜蜜|國|鄧麗君|" + R.drawable.tp_2), User.rows(favourite));
	}
}
