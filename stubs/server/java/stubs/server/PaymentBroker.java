/*
 * Stand-in for the publisher's MQTT payment validation, part of the server replacement
 * (PublisherServer): a moquette broker on this machine with a listener that answers each payment
 * init published on "billings" ({"billing_init": payment data}) on "players/<android_id>" with
 * {"billing_result": {"receipt", "billing_point", "result"}}, result "SUCCESS" only for a receipt that
 * a test's own call marked paid, else "FAIL" - the same verdict as the HTTP payment check.
 * The app's MQTT port is fixed at 1883, so the broker takes the first free loopback address with
 * port 1883 (127.0.0.1, then 127.0.0.2, ...) and the settings reply gives that address.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.InterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

class PaymentBroker {

	static final int PORT = 1883;

	private final Server server = new Server();
	private String host;

	void start() throws IOException {
		host = freeLoopbackHost();
		Properties properties = new Properties();
		properties.setProperty("host", host);
		properties.setProperty("port", String.valueOf(PORT));
		properties.setProperty("websocket_port", "disabled");
		properties.setProperty("allow_anonymous", "true");
		properties.setProperty("persistence_enabled", "false");
		properties.setProperty("data_path", new File("target/moquette").getAbsolutePath());
		properties.setProperty("telemetry_enabled", "false");
		server.startServer(new MemoryConfig(properties), Collections.<InterceptHandler>singletonList(new Listener()));
	}

	void stop() {
		server.stopServer();
	}

	String url() {
		return "tcp://" + host;
	}

	private static String freeLoopbackHost() throws IOException {
		for (int i = 1; i < 255; i++) {
			String candidate = "127.0.0." + i;
			try (ServerSocket probe = new ServerSocket()) {
				probe.bind(new InetSocketAddress(candidate, PORT));
				return candidate;
			} catch (IOException inUse) {
				// taken by another run: try the next loopback address
			}
		}
		throw new IOException("No free loopback address with port " + PORT);
	}

	private class Listener extends AbstractInterceptHandler {
		@Override
		public String getID() {
			return "publisher-payment-validation";
		}

		@Override
		public void onSessionLoopError(Throwable error) {
		}

		@Override
		public void onPublish(InterceptPublishMessage message) {
			String topic = message.getTopicName();
			String body = message.getPayload().toString(StandardCharsets.UTF_8);
			super.onPublish(message);
			if (!"billings".equals(topic)) {
				return;
			}
			PublisherServer.record(topic, body);
			JsonObject payment = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("billing_init");
			String receipt = payment.get("receipt").getAsString();

			JsonObject result = new JsonObject();
			result.addProperty("receipt", receipt);
			result.add("billing_point", payment.get("billing_point"));
			result.addProperty("result", PublisherServer.isPaid(receipt) ? "SUCCESS" : "FAIL");
			JsonObject reply = new JsonObject();
			reply.add("billing_result", result);

			server.internalPublish(MqttMessageBuilders.publish()
					.topicName("players/" + payment.get("android_id").getAsString())
					.qos(MqttQoS.AT_MOST_ONCE)
					.retained(false)
					.payload(Unpooled.copiedBuffer(reply.toString(), StandardCharsets.UTF_8))
					.build(), getID());
		}
	}
}
