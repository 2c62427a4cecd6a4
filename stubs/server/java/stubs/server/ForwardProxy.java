/*
 * Part of the publisher's server replacement (PublisherServer): the front door that the JVM's
 * proxy properties point at. A plain request (absolute URI) is passed on to the HTTP server; a
 * CONNECT, as a client sends for an https URL, is answered and tunnelled to the HTTPS server,
 * whose certificate names the publisher's hosts (TlsCertificate).
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

class ForwardProxy {

	private final ServerSocket socket;
	private final ExecutorService executor;
	private final int httpPort;
	private final int httpsPort;

	ForwardProxy(ExecutorService executor, int httpPort, int httpsPort) throws IOException {
		this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		this.executor = executor;
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		executor.execute(this::accept);
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				executor.execute(() -> serve(client));
			} catch (IOException closed) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			String head = readLine(in);
			boolean connect = head.startsWith("CONNECT ");
			if (connect) {
				while (!readLine(in).isEmpty()) {
					// skip the CONNECT request's headers
				}
				c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
			try (Socket server = new Socket()) {
				server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort));
				if (!connect) {
					server.getOutputStream().write((head + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				}
				executor.execute(() -> pipe(c, server));
				pipe(server, c);
			}
		} catch (IOException e) {
			// the client or the server went away
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// one side closed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
