// Stand-in for the PhotoEffect server (not available here), on the JDK's HTTP server.
// POST /PhotoEffect/abc.aspx takes the multipart/form-data upload, stores its "uploadedfile" part
// under its file name in the upload folder and answers with what it stored;
// GET /PhotoEffect/publishFacebook.php?imglink=NAME (and publishFacebookPaid.php) answers with the
// stored image's name and size, 404 for one it never received.
// Start: java PhotoEffectServer PORT UPLOAD_FOLDER
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PhotoEffectServer {
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("PhotoEffect server stand-in on 127.0.0.1:" + args[0] + ", uploads in " + args[1]);
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		folder.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/PhotoEffect/abc.aspx", exchange -> upload(exchange, folder));
		HttpHandler publish = exchange -> publish(exchange, folder);
		server.createContext("/PhotoEffect/publishFacebook.php", publish);
		server.createContext("/PhotoEffect/publishFacebookPaid.php", publish);
		server.start();
		return server;
	}

	private static void upload(HttpExchange exchange, File folder) throws IOException {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		byte[] body = readAll(exchange.getRequestBody());
		// ISO-8859-1 keeps one char for each byte, so indexes in the text are indexes in the body
		String text = new String(body, "ISO-8859-1");
		int part = text.indexOf("name=\"uploadedfile\"");
		if (b == -1 || part == -1) {
			answer(exchange, 400, "No uploadedfile part");
			return;
		}
		String delimiter = "--" + type.substring(b + "boundary=".length());
		int nameStart = text.indexOf("filename=\"", part) + "filename=\"".length();
		String name = new File(text.substring(nameStart, text.indexOf('"', nameStart))).getName();
		int dataStart = text.indexOf("\r\n\r\n", part) + 4;
		int dataEnd = text.indexOf("\r\n" + delimiter, dataStart);
		File file = new File(folder, name);
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			out.write(body, dataStart, dataEnd - dataStart);
		}
		answer(exchange, 200, "Stored " + name + " (" + file.length() + " bytes)");
	}

	private static void publish(HttpExchange exchange, File folder) throws IOException {
		String query = String.valueOf(exchange.getRequestURI().getRawQuery());
		int at = query.indexOf("imglink=");
		String name = at == -1 ? "" : URLDecoder.decode(query.substring(at + "imglink=".length()).split("&")[0], "UTF-8");
		File file = new File(folder, new File(name).getName());
		if (name.isEmpty() || !file.isFile()) {
			answer(exchange, 404, "No upload named " + name);
			return;
		}
		answer(exchange, 200, "Published " + file.getName() + " (" + file.length() + " bytes)");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
