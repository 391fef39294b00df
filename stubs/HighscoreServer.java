/*
 * Stand-in for the game's highscore server on localhost:8141. A request is four lines: group, score (ms; empty
 * to only read), nickname, hash. It keeps each entry with a score, per group, and answers the list, lowest first.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighscoreServer
{
	public static void main(String[] args) throws Exception
	{
		start();
	}

	public static HttpServer start() throws Exception
	{
		Map<String, List<String[]>> groups = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8141), 0);
		server.createContext("/", x -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(x.getRequestBody(), "UTF-8"));
			List<String[]> list = groups.computeIfAbsent(in.readLine(), k -> new ArrayList<>());
			String score = in.readLine();
			if (score.length() > 0)
				list.add(new String[] {score, in.readLine()});
			list.sort(Comparator.comparingLong(e -> Long.parseLong(e[0])));
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < list.size(); i++)
			{
				long ms = Long.parseLong(list.get(i)[0]);
				out.append(String.format("%d. %s %02d:%02d:%03d\n", i + 1, list.get(i)[1], ms / 60000, ms / 1000 % 60, ms % 1000));
			}
			byte[] body = out.toString().getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		return server;
	}
}
