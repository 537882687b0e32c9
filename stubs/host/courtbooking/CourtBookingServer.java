/*
 * Stand-in for the club's booking server (the URLs of com.nordeNix.utils.Config), which can't be
 * had here: a small HTTP server on 127.0.0.1 that answers the forms LoginUtil posts from the users
 * it keeps itself, and writes each uploaded picture to a file in the folder it is given.
 */
package courtbooking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CourtBookingServer {

	private static final int NAME = 0, PWD = 1, FULL_NAME = 2, MAIL = 3, PHONE = 4;
	private static final String[] FIELDS = {"name", "pwd", "NombreCompleto", "mail", "phone"};

	private final Map<String, String[]> users = new HashMap<>();
	private final Path pictures;
	private final HttpServer server;

	/** Starts the server on the given port of 127.0.0.1 (0 for a free one). */
	public CourtBookingServer(int port, Path pictures) throws IOException {
		this.pictures = Files.createDirectories(pictures);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base URL for the system property courtbooking.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The user's fields, in the order of RegistroActApp.php, or null for an unknown user. */
	public synchronized String[] user(String name) {
		String[] user = users.get(name);
		return user == null ? null : user.clone();
	}

	public Path picture(String name) {
		return pictures.resolve(name + ".jpg");
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
		String answer;
		int status = 200;
		synchronized (this) {
			switch (exchange.getRequestURI().getPath()) {
				case "/LoginApp01.php":
					answer = login(form, exchange);
					break;
				case "/RegistroApp.php":
					String[] user = new String[FIELDS.length];
					for (int i = 0; i < FIELDS.length; i++) {
						user[i] = form.getOrDefault(FIELDS[i], "").trim();
					}
					answer = register(user);
					break;
				case "/RegistroActApp.php":
					answer = profile(form);
					break;
				case "/RegistroUpdateApp.php":
					answer = update(form);
					break;
				case "/SubeFotoApp.php":
					try {
						answer = savePicture(form);
					} catch (IOException e) {
						// A picture that can't be written is a server error.
						answer = "";
						status = 500;
					}
					break;
				default:
					answer = "";
					status = 404;
			}
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The form as UrlEncodedFormEntity posts it, in ISO-8859-1 by default. */
	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return form;
	}

	private String login(Map<String, String> form, HttpExchange exchange) {
		String[] user = users.get(form.get("usuario"));
		if (user == null || !user[PWD].equals(form.get("contrasena"))) {
			return "2";
		}
		exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID() + "; Path=/");
		return "1";
	}

	/** Registers a user from name, pwd, NombreCompleto, mail and phone, as RegistroApp.php does. */
	public synchronized String register(String... user) {
		for (String[] other : users.values()) {
			if (other[MAIL].equalsIgnoreCase(user[MAIL])) {
				return "2";
			}
		}
		if (users.containsKey(user[NAME])) {
			return "3";
		}
		for (String[] other : users.values()) {
			if (other[PHONE].equals(user[PHONE])) {
				return "4";
			}
		}
		if (!user[PHONE].matches("\\+?[0-9]{9,15}")) {
			return "5";
		}
		if (!user[MAIL].matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "6";
		}
		users.put(user[NAME], user);
		return "1";
	}

	private String profile(Map<String, String> form) {
		String[] user = users.get(form.get("name"));
		if (user == null || !user[PWD].equals(form.get("pwd"))) {
			return "2";
		}
		return String.join(";;", user);
	}

	private String update(Map<String, String> form) {
		String[] user = users.get(form.get("name"));
		if (user == null) {
			return "2";
		}
		for (int i = PWD; i < FIELDS.length; i++) {
			user[i] = form.getOrDefault(FIELDS[i], "").trim();
		}
		return "1";
	}

	private String savePicture(Map<String, String> form) throws IOException {
		if (!users.containsKey(form.get("name")) || form.get("image") == null) {
			return "2";
		}
		Files.write(picture(form.get("name")), Base64.getMimeDecoder().decode(form.get("image")));
		return "1";
	}
}
