/*
 * Stand-in for the game's server: a plain HTTP/1.1 server on this machine (loopback) that answers each request path P from
 * the file <replyDir>/P.json, encoded as the app decodes replies (ShiftCipher.shift(text, 15)), with 200; 404 when there is
 * no such file. It prints one line per request: the path and its parameters (query and form body, decoded).
 * It reads requests itself (JDK sockets) because com.sun.net.httpserver answers 400 to the app's header, whose name is not an
 * RFC 7230 token. One request per connection (Connection: close).
 * Run: java -cp target/classes server.GameServer <port> <replyDir>
 */
package server;

import codec.ShiftCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GameServer {

    private final ServerSocket socket;
    private final File replyDir;
    private final List<String> requests = new ArrayList<>();

    private GameServer(ServerSocket socket, File replyDir) {
        this.socket = socket;
        this.replyDir = replyDir;
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("GameServer on http://127.0.0.1:" + server.port() + "/ answering from " + args[1]);
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static GameServer start(int port, File replyDir) throws IOException {
        GameServer server = new GameServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()), replyDir);
        new Thread(server::acceptLoop, "GameServer").start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    /** The lines printed so far, one per request. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                client.setSoTimeout(10000);
                serve(client.getInputStream(), client.getOutputStream());
            } catch (IOException | URISyntaxException e) {
                if (!socket.isClosed()) {
                    System.out.println("GameServer: " + e);
                }
            }
        }
    }

    private void serve(InputStream in, OutputStream out) throws IOException, URISyntaxException {
        String[] requestLine = readLine(in).split(" ");
        int contentLength = 0;
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().toLowerCase(Locale.ROOT).equals("content-length")) {
                contentLength = Integer.parseInt(header.substring(colon + 1).trim());
            }
        }
        byte[] body = in.readNBytes(contentLength);

        URI uri = new URI(requestLine[1]);
        String path = uri.getPath().substring(1);
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        String line = path + " " + params;
        synchronized (this) {
            requests.add(line);
        }
        System.out.println(line);

        File reply = new File(replyDir, path + ".json");
        byte[] answer = new byte[0];
        String status = "404 Not Found";
        if (reply.isFile()) {
            String text = new String(Files.readAllBytes(reply.toPath()), StandardCharsets.UTF_8);
            answer = ShiftCipher.shift(text, 15).getBytes(StandardCharsets.UTF_8);
            status = "200 OK";
        }
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + answer.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(answer);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
