/*
 * Called for a successful MQTT action, along with the payment and pay callback it belongs to;
 * implementations may throw MqttException or UnsupportedEncodingException.
 */
package com.talrator.billing;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public interface IMyMqttActionListener {
	public void onSuccess(IMqttToken asyncActionToken, PayInfo payInfo, AbstractChinaBillingPayCallback payCallback) 
			throws MqttException, UnsupportedEncodingException;
}
