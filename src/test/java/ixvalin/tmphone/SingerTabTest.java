/*
 * Robolectric tests of the singer tab, which has two modes: finding singers by a prefix of their
 * name, zhuyin or pinyin, and listing one singer's songs when a singer row is tapped. The result
 * banner quotes either the query or the tapped name. Song rows are read through User.rows. One
 * test deletes the song database to check that the server answers in both modes.
 */
package ixvalin.tmphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;

import ixvalin.tmphone.host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SingerTabTest {

	@After
	public void tearDown() {
		Host.stop();
	}

	private static List<String> singers(Activity singer) {
		ListView list = (ListView) singer.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each singer row's adapter item prints as the singer's name.
			names.add(list.getAdapter().getItem(i).toString());
		}
		return names;
	}

	private static String tapSinger(Activity singer, int position) {
		ListView list = (ListView) singer.findViewById(R.id.list);
		// Clicking a singer row switches the list to that singer's songs and rewrites the banner,
		// which is returned.
		list.performItemClick(null, position, position);
		return User.banner(singer);
	}

	@Test
	public void findListsSingersAndTappingOneListsTheirSongs() throws Exception {
		Activity singer = Host.tab(Host.start(), "singer");

		assertEquals(" 1 results for \"周\"", User.search(singer, R.id.SingerEdit, "周", R.id.FindBtn));
		assertEquals(Arrays.asList("周杰倫"), singers(singer));

		assertEquals(" 3 results for \"周杰倫\"", tapSinger(singer, 0));
		assertEquals(Arrays.asList("晴天|國|周杰倫|" + R.drawable.tp_4, "稻香|國|周杰倫|" + R.drawable.tp_6,
				"千里之外|國|周杰倫.費玉清|" + R.drawable.tp_5), User.rows(singer));
		assertTrue(User.tapRow(singer, 0, false).isShowing());
	}

	@Test
	public void singersMatchByNameZuyinAndPinyinPrefixAndDuetsByEitherSinger() throws Exception {
		Activity singer = Host.tab(Host.start(), "singer");

		// ㄉㄌ and feiyu are prefixes of the singer's zhuyin and pinyin, not of the name shown.
		User.search(singer, R.id.SingerEdit, "ㄉㄌ", R.id.FindBtn);
		assertEquals(Arrays.asList("鄧麗君"), singers(singer));
		User.search(singer, R.id.SingerEdit, "feiyu", R.id.FindBtn);
		assertEquals(Arrays.asList("費玉清"), singers(singer));

		assertEquals(" 1 results for \"費玉清\"", tapSinger(singer, 0));
		assertEquals("千里之外|國|周杰倫.費玉清|" + R.drawable.tp_5, User.rows(singer).get(0));

		// The lowercase query the matches the singer whose name starts with The, and the banner
		// quotes the input as it was typed.
		assertEquals(" 1 results for \"the\"", User.search(singer, R.id.SingerEdit, "the", R.id.FindBtn));
		assertEquals(Arrays.asList("The Beatles"), singers(singer));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void withoutTheSongDBTheServerAnswersBothModes() throws Exception {
		TMPhone app = Host.start();
		// Deleting the downloaded file after start sends both searches to the server.
		assertTrue(app.getDatabasePath("2pM.sql").delete());
		Activity singer = Host.tab(app, "singer");

		assertEquals(" 1 results for \"周\"", User.search(singer, R.id.SingerEdit, "周", R.id.FindBtn));
		assertEquals(Arrays.asList("周杰倫"), singers(singer));
		assertEquals(" 3 results for \"周杰倫\"", tapSinger(singer, 0));
		// Under zh-rCN the song row shows simplified singer names, while the singer list and the
		// banner keep the traditional one.
		assertEquals("千里之外|國|周杰伦.费玉清|" + R.drawable.tp_5, User.rows(singer).get(2));
	}

	@Test
	public void voiceSearchRunsTheSingerSearch() throws Exception {
		TMPhone app = Host.start();
		Activity singer = Host.tab(app, "singer");

		singer.findViewById(R.id.VoiceBtn).performClick();
		// Only the first recognizer result is searched, and the prompt asks for a singer.
		Intent asked = Host.answer(app, singer, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("江", "姜"))));

		assertEquals("請輸入歌手", asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		assertEquals(" 1 results for \"江\"", User.banner(singer));
		assertEquals(Arrays.asList("江蕙"), singers(singer));
	}
}
