// Stand-in: the YouTube feed (gdata.youtube.com feeds/api/videos).
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the YouTube feed (feeds/api/videos): finds the videos of stubs/data/videos.txt
 * whose title or text holds every word of vq, and answers one page of them as an Atom feed.
 */
public class YouTubeFeed {
	private final List<String[]> videos = new ArrayList<String[]>();

	YouTubeFeed(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				// id, title, content, seconds, rating, views, download choices
				videos.add(line.split("\\|"));
			}
		}
	}

	byte[] answer(Map<String, String> q) {
		String vq = q.containsKey("vq") ? q.get("vq") : "";
		int start = q.containsKey("start-index") ? Integer.parseInt(q.get("start-index")) : 1;
		int max = q.containsKey("max-results") ? Integer.parseInt(q.get("max-results")) : 25;

		List<String[]> found = new ArrayList<String[]>();
		for (String[] video : videos) {
			String text = (video[1] + " " + video[2]).toLowerCase(Locale.ROOT);
			boolean all = true;
			// Every word of vq must occur as a plain substring of the title or content, and
			// matches keep the file's order, unlike the real feed's search, which ranks results by
			// relevance.
			for (String word : vq.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
				all &= text.contains(word);
			}
			if (all) {
				found.add(video);
			}
		}

		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:gd='http://schemas.google.com/g/2005' xmlns:yt='http://gdata.youtube.com/schemas/2007'>\n"
				+ "<title type='text'>" + escape(vq) + "</title>\n");
		for (int i = start - 1; i >= 0 && i < found.size() && i < start - 1 + max; i++) {
			String[] v = found.get(i);
			xml.append("<entry>\n<title type='text'>").append(escape(v[1])).append("</title>\n")
					.append("<content type='text'>").append(escape(v[2])).append("</content>\n")
					.append("<media:group>\n")
					.append("<media:player url='http://www.youtube.com/watch?v=").append(v[0])
					.append("&amp;feature=youtube_gdata_player'/>\n")
					.append("<media:thumbnail url='http://gdata.youtube.com/vi/").append(v[0])
					.append("/default.jpg' height='90' width='120'/>\n")
					// a video just put up has no duration or statistics yet
					.append(v[3].isEmpty() ? "" : "<yt:duration seconds='" + v[3] + "'/>\n").append("</media:group>\n")
					.append("<gd:rating average='").append(v[4]).append("' max='5' min='1'/>\n")
					.append(v[5].isEmpty() ? "" : "<yt:statistics viewCount='" + v[5] + "'/>\n").append("</entry>\n");
		}
		xml.append("</feed>\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** youtube.php: a line "url&lt;br&gt;type&lt;br&gt;quality" for each download choice of the video. */
	String downloadChoices(String videoUrl) {
		StringBuilder out = new StringBuilder();
		String id = videoUrl == null ? "" : videoUrl.substring(videoUrl.indexOf("v=") + 2);
		for (String[] video : videos) {
			if (video[0].equals(id)) {
				for (String choice : video[6].split(",")) {
					String[] typeAndQuality = choice.split(":");
					out.append("http://songbox.example/kwave/youtube/get/").append(id).append('/')
							.append(typeAndQuality[1]).append('.').append(typeAndQuality[0]).append("<br>")
							.append(typeAndQuality[0]).append("<br>").append(typeAndQuality[1]).append('\n');
				}
			}
		}
		return out.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
	}
}
