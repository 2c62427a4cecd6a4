/*
 * Handles an MQTT message on a topic, along with the payment and pay callback it relates to.
 */
package com.talrator.billing;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface IMyMqttCallback {
	public void mqttMessageArrived(String topic, MqttMessage message, PayInfo payInfo, 
			AbstractChinaBillingPayCallback payCallback) throws Exception;
}
