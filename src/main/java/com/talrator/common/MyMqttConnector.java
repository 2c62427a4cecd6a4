/*
 * Wraps a Paho Android MQTT client for one broker host, port and client ID, and tracks the topics
 * it has subscribed to. Callers set the listeners and message callback before openConnection,
 * because openConnection captures the callback and passes the connection listener at that moment;
 * any previous client is disconnected and closed first. The client connects with automatic
 * reconnect and clean sessions. An internal callback subscribes to the tracked topics again after
 * a reconnect and forwards the other events to the user callback. closeConnection unsubscribes the
 * tracked topics and disconnects, while close releases the client and clears the topic list.
 */
package com.talrator.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MyMqttConnector {

	private String host;
	private String port;
	private String clientID;
	private Context context;
	private MqttAndroidClient client;
	/**
	 * Topics requested through subscribeToTopic, used for resubscribing on reconnect and for
	 * unsubscribing in closeConnection; subscribeToTopic checks contains first, so no topic
	 * appears twice.
	 */
	private ArrayList<String> topics = new ArrayList<String>(1);
	public static final int PAYMENT_INITIALIZATION_DEFAULT_TIMEOUT = 10000;

	public MyMqttConnector(String host, String port, String clientID)
	{
		Log.i("MySDK_Common", "MyMqttConnector Constructor:  host = " + host + ", port = " + port + ", clienID = " + clientID);
		this.host = host;
		this.port = port;
		this.clientID = clientID;
	}

	IMqttActionListener connectionActionListener;
	IMqttActionListener subcribtionActionListener;
	/**
	 * Read once by openConnection, so a callback set later takes effect only on the next
	 * openConnection.
	 */
	private MqttCallback mqttCallback;
	
	public enum MqttPaymentStatus
	{
		None, Initializing, Paying, Completed
	}
	
	/**
	 * Each constant carries the JSON key that names its message type, returned by getJsonKey.
	 */
	public enum MqttMessageTypes
	{
		//Base info
		INIT ("billing_init"),
		
		//Result
		RESULT ("billing_result");
		
		private String jsonKey;
		private MqttMessageTypes (String jsonKey)
		{
			this.jsonKey = jsonKey;
		}
		
		public String getJsonKey()
		{
			return jsonKey;
		}
	}
	
	public void setConnectionActionListener(IMqttActionListener connectionActionListener) {
		this.connectionActionListener = connectionActionListener;
	}

	public void setSubcribtionActionListener(IMqttActionListener subcribtionActionListener) {
		this.subcribtionActionListener = subcribtionActionListener;
	}
	
	public void setMqttCallback(MqttCallback mqttCallback) {
		this.mqttCallback = mqttCallback;
	}

	public void openConnection(Context context) throws MqttException
	{
		try {
			this.context = context;

			// Reopening disconnects and releases the old client before it is replaced, so the old
			// one does not stay registered beside the new one.
			if (client != null)
			{
				disconnect();
				close();
			}

			Log.i("MySDK_Common", "Creating MqttAndroidClient");
			client = new MqttAndroidClient(context, host + ":" + port, clientID);
			// Copied into a final local so the anonymous callback uses the callback set at this
			// point.
			final MqttCallback userCallback = mqttCallback;
			client.setCallback(new MqttCallbackExtended() {
				@Override
				public void connectComplete(boolean reconnect, String serverURI) {
					// A clean-session reconnect drops all broker subscriptions, so the listed topics are
					// subscribed again.
					if (reconnect)
						for (String topic : topics)
							try {
								client.subscribe(topic, 0);
							} catch (MqttException ex) {
								ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "connectComplete", ex, true);
							}
				}

				@Override
				public void connectionLost(Throwable cause) {
					// Each event is forwarded only when a user callback was set; otherwise it is
					// dropped.
					if (userCallback != null)
						userCallback.connectionLost(cause);
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					if (userCallback != null)
						userCallback.messageArrived(topic, message);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					if (userCallback != null)
						userCallback.deliveryComplete(token);
				}
			});
			Log.i("MySDK_Common", "Creating MqttAndroidClient done");

			MqttConnectOptions options = new MqttConnectOptions();
			options.setAutomaticReconnect(true);
			options.setCleanSession(true);
			// Paho takes the keep-alive interval in seconds.
			options.setKeepAliveInterval(5000);
			Log.i("MySDK_Common", "Creating MqttConnectOptions done");

			Log.i("MySDK_Common", "Starting to connect to MQTT Server");
			// connect is asynchronous: it returns before the connection exists and reports the
			// outcome to connectionActionListener, so the next log line only means the request was
			// issued.
			client.connect(options, context, connectionActionListener);
			Log.i("MySDK_Common", "Connect to MQTT Server completed");
		}
		catch(Exception ex)
		{
			Log.e("MySDK_Common", "Exception in MyMqttConnector, openConnection");
			ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "openConnection", ex, true);
			// The failure is logged and reported, then rethrown to the caller.
			throw ex;
		}
	}

	/**
	 * Disconnects only when connected; errors are reported and swallowed so openConnection can
	 * still go on to close and replace the client.
	 */
	private void disconnect()
	{
		try {
			if (client.isConnected())
			{
				Log.i("MySDK_Common", "Starting to disconnect to MQTT Server");
				client.disconnect();
				Log.i("MySDK_Common", "Disconnect to MQTT Server completed");
			}
			else
			{
				Log.i("MySDK_Common", "No connection to MQTT Server. Client was not connected.");
			}
		} catch (Exception ex)
		{
			Log.e("MySDK_Common", "Exception in MyMqttConnector, disconnect");
			ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "disconnect", ex, true);
		}
	}

	/**
	 * Turns on Paho's offline buffer, persisted, refusing new messages when full rather than
	 * deleting the oldest. It does nothing without a connected client, so it has to be called
	 * after the connection completes.
	 */
	public void setDisconnectedBufferOptions()
	{
		if (client == null)
		{
			Log.w("MySDK_Common", "Unable to set DisconnectedBufferOptions: Client is null!");
			return;
		}
		if (!client.isConnected())
		{
			Log.w("MySDK_Common", "Unable to set DisconnectedBufferOptions: Client is not connected!");
			return;
		}

		Log.i("MySDK_Common", "Starting to create DisconnectedBufferOptions");
		DisconnectedBufferOptions options = new DisconnectedBufferOptions();
		options.setBufferEnabled(true);
		options.setPersistBuffer(true);
		options.setDeleteOldestMessages(false);

		client.setBufferOpts(options);
		Log.i("MySDK_Common", "Creating DisconnectedBufferOptions done");
	}


	public void subscribeToTopic(String subscriptionTopic){
		// A context is set only by openConnection, so this also skips calls made before any
		// connection was opened.
		if (topics.contains(subscriptionTopic) || context == null)
		{
			Log.i("MySDK_Common", "Asked to subscribe to MQTT topic '" + subscriptionTopic + "', but already listening to this topic or context not set");
			return;
		}

		try {
			if(client.isConnected()){
				// The topic is recorded as soon as the QoS 0 request is issued; the broker's
				// answer arrives later through subcribtionActionListener.
				topics.add(subscriptionTopic);
				client.subscribe(subscriptionTopic, 0, context, subcribtionActionListener);
			}
			else
			{
				Log.e("MySDK_Common", "Asked to subscribe to MQTT topic '" + subscriptionTopic + "', but client is not connected.");
			}
		} catch (MqttException ex) {
			Log.e("MySDK_Common", "Exception in MyMqttConnector, subscribeToTopic");
			ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "subscribeToTopic", ex, true);
		}
	}

	private void unSubscribeFromTopic(String unSubscriptionTopic) {

		// Only tracked topics are unsubscribed, and a topic leaves the list only after the
		// unsubscribe call was made while connected.
		if (!topics.contains(unSubscriptionTopic))
			return;

		if (client == null)
		{
			Log.i("MySDK_Common", "MyMqttConnector, unSubscribeFromTopic: Asked to unsubscribe from topic but client is null.");
			return;
		}
		try {
			if(client.isConnected()){
				client.unsubscribe(unSubscriptionTopic);
				topics.remove(unSubscriptionTopic);
			}
			else
			{
				Log.e("MySDK_Common", "Asked to unsubscribe from MQTT topic '" + unSubscriptionTopic + "', but client is not connected.");
			}

		} catch (MqttException ex) {
			Log.e("MySDK_Common", "Exception in MyMqttConnector, unSubscribeFromTopic");
			ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "unSubscribeFromTopic", ex, true);
		}
	}

	public void closeConnection() {

		if (client == null)
		{
			Log.i("MySDK_Common", "MyMqttConnector, closeConnection: Asked to close connection but client is null.");
			return;
		}
		try {
			if(client.isConnected()){
				// iterate over a copy, unSubscribeFromTopic removes from topics
				for (String topic : new ArrayList<String>(topics)) {
					unSubscribeFromTopic(topic);
				}
				// The client object is kept after disconnecting; close releases it and clears the
				// topic list.
				client.disconnect();
			}
		} catch (MqttException ex) {
			Log.e("MySDK_Common", "Exception in MyMqttConnector, closeConnection");
			ExceptionHandler.HandleException(MyMqttConnector.class.getName(), "closeConnection", ex, true);
		}
	}

	public void publishMessage(String message, String topic) throws MqttException, UnsupportedEncodingException {
		Log.e("MySDK_Common", "MyMqttConnector, publishMessage: Going to publish message. Topic is '" + topic + "', message is '" + message +"'");
		MqttMessage smsg = new MqttMessage();
		// The payload is the UTF-8 bytes of the message; QoS and retain keep the MqttMessage
		// defaults.
		smsg.setPayload(message.getBytes("UTF-8"));
		// Needs openConnection to have created the client first.
		client.publish(topic, smsg);
		Log.i("MySDK_Common", "MyMqttConnector, publishMessage: Message Published");
	}

	public void close() {
		if (client != null)
		{
			try
			{
				Log.i("MySDK_Common", "MyMqttConnector, close: Attempting to close client.");
				// Resources are unregistered before close. Clearing topics and nulling client lets
				// a later openConnection start fresh.
				client.unregisterResources();
				client.close();
				topics.clear();
				client = null;
				Log.i("MySDK_Common", "MyMqttConnector, close: Client successfully closed.");
			}
			catch (IllegalArgumentException ex)
			{
				Log.e("MySDK_Common", "MyMqttConnector, close: Failed to close: Invalid ClientHandle.");
			}
		}
	}
}
