// Stand-in: starts the stand-ins for the servers and the device that can't be had here.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import org.sqlite.SQLiteDataSource;

/**
 * Stand-ins for what can't be had here, started once per JVM: the song server and the YouTube
 * feed on 127.0.0.1:80 (the hosts file stubs/hosts points the code's host names there), and the
 * karaoke machine on UDP 127.0.0.1:36430.
 */
public final class StandIns {
	static final Path DATA = Paths.get("stubs", "data");

	private static KaraokeMachine machine;
	private static File songDB;
	private static volatile boolean unreachable;

	private StandIns() {
	}

	public static synchronized void start() throws Exception {
		if (machine != null) {
			return;
		}
		File dir = Files.createTempDirectory("stubs").toFile();
		songDB = build(new File(dir, "2pM.sql"), "songs.sql");
		File chartDB = build(new File(dir, "newsong.sql"), "charts.sql");
		YouTubeFeed feed = new YouTubeFeed(DATA.resolve("videos.txt"));
		SongServer songServer = new SongServer(songDB, chartDB, feed);
		ServerSocket server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		Thread http = new Thread(() -> {
			while (true) {
				try {
					Socket connection = server.accept();
					if (unreachable) {
						connection.close();
						continue;
					}
					new Thread(() -> songServer.serve(connection)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		http.setDaemon(true);
		http.start();
		machine = new KaraokeMachine();
		machine.start();
	}

	/** While set, the song server and the feed drop each connection unanswered, as a server that is down. */
	public static void unreachable(boolean down) {
		unreachable = down;
	}

	public static KaraokeMachine machine() {
		return machine;
	}

	/** The song DB that the server hands out as admin/db/2pM.sql. */
	public static File songDB() {
		return songDB;
	}

	static Connection open(File db) throws Exception {
		SQLiteDataSource source = new SQLiteDataSource();
		source.setUrl("jdbc:sqlite:" + db.getPath());
		return source.getConnection();
	}

	private static File build(File db, String script) throws Exception {
		String sql = new String(Files.readAllBytes(DATA.resolve(script)), StandardCharsets.UTF_8);
		try (Connection c = open(db); Statement s = c.createStatement()) {
			for (String statement : sql.split(";\\s*\\n")) {
				if (!statement.trim().isEmpty()) {
					s.executeUpdate(statement);
				}
			}
		}
		return db;
	}
}
