// Stand-in: the song server (tmphone.php, admin/db/, kwave/youtube/youtube.php).
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the song server, a plain HTTP server on 127.0.0.1:80: tmphone.php's searches and
 * chart timestamp, the two SQLite files under admin/db/, and kwave/youtube/youtube.php's download
 * choices; it hands feeds/api/videos to the YouTube feed. Answers are lines of fields split by
 * "&lt;br&gt;", queried from the same data as the files.
 */
public class SongServer {
	private static final String ORDER = " ORDER BY wordNo, JemokBIG5, Jemok";
	private static final String[] TITLE_KEYS = { "Jemok", "JemokGB2", "Zhu1", "Zhu2", "Zhu3",
			"Zhu4", "Phi1", "Phi2", "Phi3", "Phi4" };

	private final File songDB;
	private final File chartDB;
	private final YouTubeFeed feed;

	SongServer(File songDB, File chartDB, YouTubeFeed feed) {
		this.songDB = songDB;
		this.chartDB = chartDB;
		this.feed = feed;
	}

	/** One HTTP request on the connection: GET path?query, answered and closed. */
	void serve(Socket socket) {
		try (Socket connection = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(),
					StandardCharsets.ISO_8859_1));
			String[] request = in.readLine().split(" ");
			while (!in.readLine().isEmpty()) {
				// the headers are not needed
			}
			// the code asks for "//admin/db/newsong.sql" too
			String[] target = request[1].split("\\?", 2);
			String path = target[0].replaceAll("/+", "/");
			Map<String, String> query = parse(target.length > 1 ? target[1] : null);
			byte[] body = path.equals("/feeds/api/videos") ? feed.answer(query) : answer(path, query);
			OutputStream out = connection.getOutputStream();
			out.write(("HTTP/1.1 " + (body == null ? "404 Not Found" : "200 OK")
					+ "\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
					+ (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			if (body != null) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] answer(String path, Map<String, String> query) throws Exception {
		if (path.equals("/admin/db/2pM.sql")) {
			return Files.readAllBytes(songDB.toPath());
		} else if (path.equals("/admin/db/newsong.sql")) {
			return Files.readAllBytes(chartDB.toPath());
		} else if (path.equals("/tmphone.php")) {
			return tmphone(query).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/kwave/youtube/youtube.php")) {
			return feed.downloadChoices(query.get("url")).getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	/** The query's parameters; a value keeps any "=" and "?" it holds. */
	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private String tmphone(Map<String, String> q) throws Exception {
		String songColumns = "1".equals(q.get("CN")) ? "SongNo, JemokGB2, SinNameGB2, Country, FileType"
				: "SongNo, Jemok, SinName, Country, FileType";
		if (q.containsKey("JemokStr")) {
			// one or two characters match exactly, longer input as a prefix
			int length = Integer.parseInt(q.get("StrLength"));
			boolean exact = length == 1 || length == 2;
			StringBuilder where = new StringBuilder();
			String[] args = new String[TITLE_KEYS.length];
			for (int i = 0; i < TITLE_KEYS.length; i++) {
				where.append(i == 0 ? "" : " OR ")
						.append(exact ? "rtrim(" + TITLE_KEYS[i] + ")" : TITLE_KEYS[i]).append(" LIKE ?");
				args[i] = exact ? q.get("JemokStr") : q.get("JemokStr") + "%";
			}
			return query(songDB, "SELECT " + songColumns + " FROM HanSong WHERE " + where + ORDER, args);
		}
		if (q.containsKey("SinNameStr")) {
			String prefix = q.get("SinNameStr") + "%";
			return query(songDB, "SELECT DISTINCT singer FROM SingerSong WHERE singer LIKE ? OR zuyin1 LIKE ?"
					+ " OR zuyin2 LIKE ? OR pinyin1 LIKE ? OR pinyin2 LIKE ? ORDER BY singer",
					prefix, prefix, prefix, prefix, prefix);
		}
		if (q.containsKey("SingerSongStr")) {
			// the singer alone, or first of several ("A.B"), or one of the others ("B.")
			String singer = q.get("SingerSongStr");
			return query(songDB, "SELECT " + songColumns + " FROM HanSong WHERE rtrim(SinName) LIKE ?"
					+ " OR rtrim(SinName) LIKE ? OR rtrim(SinName2) LIKE ? OR rtrim(SinName3) LIKE ?"
					+ " OR rtrim(SinName4) LIKE ?" + ORDER,
					singer, singer + ".%", singer + ".", singer + ".", singer + ".");
		}
		if ("timestamp".equals(q.get("UpdateStr"))) {
			return query(chartDB, "SELECT timestamp FROM UpdateChk");
		}
		return "";
	}

	private static String query(File db, String sql, String... args) throws Exception {
		StringBuilder out = new StringBuilder();
		try (Connection c = StandIns.open(db); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				s.setString(i + 1, args[i]);
			}
			ResultSet rows = s.executeQuery();
			int columns = rows.getMetaData().getColumnCount();
			while (rows.next()) {
				for (int i = 1; i <= columns; i++) {
					out.append(i == 1 ? "" : "<br>").append(rows.getString(i));
				}
				out.append('\n');
			}
		}
		return out.toString();
	}
}
