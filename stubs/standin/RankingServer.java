/*
 * Stand-in for the game's ranking server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that keeps the scores sent to it and answers the game's two form posts at
 * /ValsaLixServer/ValsaLixServer, one value a line:
 * - command=rank: the 100 best places, name then score, best first (free places "-" and 0),
 *   then the number of scores held;
 * - command=score (nom, score): keeps the score, then answers the three best places, the sent
 *   name, its score, its rank and the number of scores held.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RankingServer {
	public static final String PATH = "/ValsaLixServer/ValsaLixServer";

	private final HttpServer server;
	private final List<String> names = new ArrayList<String>();
	private final List<Integer> scores = new ArrayList<Integer>();

	public RankingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::answer);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		StringBuilder out = new StringBuilder();
		int status = 200;
		if ("rank".equals(form.get("command"))) {
			places(out, 100);
			out.append(scores.size()).append('\n');
		} else if ("score".equals(form.get("command")) && form.get("nom") != null && form.get("score") != null) {
			String name = form.get("nom");
			int score = Integer.parseInt(form.get("score").trim());
			int rank = 0;
			while (rank < scores.size() && scores.get(rank) >= score) {
				rank++;
			}
			names.add(rank, name);
			scores.add(rank, score);
			places(out, 3);
			out.append(name).append('\n').append(score).append('\n').append(rank + 1).append('\n').append(scores.size()).append('\n');
		} else {
			status = 400;
		}
		byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	private void places(StringBuilder out, int count) {
		for (int i = 0; i < count; i++) {
			out.append(i < names.size() ? names.get(i) : "-").append('\n');
			out.append(i < scores.size() ? scores.get(i) : 0).append('\n');
		}
	}
}
