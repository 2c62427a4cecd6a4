/*
 * Part of the publisher's server replacement (PublisherServer): a self-signed certificate for the
 * publisher's host names and the app-store SDK's report host, made with the JDK's keytool under
 * target/, so that the replacement can answer the app's https URLs. The same file is the trust store that start() hands to the JVM.
 */
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * make() runs the JDK's keytool to write a fresh PKCS12 key pair into FILE, valid for two days,
 * with every name in HOSTS as a subject alternative name; the made flag skips it on later calls in
 * the same run. serverContext() loads that same file as both the key and the trust material, so
 * make() must have run first.
 */
class TlsCertificate {

	static final String PASSWORD = "publisher-server";
	static final File FILE = new File("target/publisher-server/tls.p12").getAbsoluteFile();
	private static final String HOSTS = "dns:words.sdk-test.example,dns:events.sdk-test.example,"
			+ "dns:dev.events.sdk-test.example,dns:words.sdk-events.example,dns:services.sdk-events.example,"
			+ "dns:" + java.net.URI.create(com.tencent.ysdk.shell.module.report.impl.HaboReportModule.URL_REPORT_CGI).getHost();

	private static boolean made;

	/** Makes the certificate file, once per run. */
	static synchronized void make() throws IOException {
		if (made) {
			return;
		}
		FILE.getParentFile().mkdirs();
		FILE.delete();
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
				"-genkeypair", "-alias", "publisher", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
				"-dname", "CN=words.sdk-test.example", "-ext", "SAN=" + HOSTS,
				"-storetype", "PKCS12", "-keystore", FILE.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
				.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		try {
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			made = true;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	static SSLContext serverContext() throws IOException {
		try (InputStream in = new FileInputStream(FILE)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, PASSWORD.toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, PASSWORD.toCharArray());
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
