package com.zalribex.activemq.api;

import javax.jms.Destination;

public interface ActivemqProducer {

	/**
	 * A non-null correlationAppId becomes a correlation ID of the form correlationAppId-UUID, but a
	 * non-null response handler overwrites it.
	 */
	void sendMessage(String routingKey, String type, String messageXml, String correlationAppId, HandleResponse response);
	
	void sendMessageTopic(String topic, String messageXml, HandleResponse response);
	
	void sendMessageQueue(String queue, String messageXml, HandleResponse response);
	
	void sendMessageTopic(String topic, String messageXml); 
	
	void sendMessageQueue(String queue, String messageXml);
	
	void sendMessage(String routingKey, String type, String messageXml, HandleResponse response);
	
	/**
	 * Sends to replyTo itself rather than to a named destination.
	 */
	void sendMessageReply(Destination replyTo, String message); 
	
}
