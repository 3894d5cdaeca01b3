package com.zalribex.activemq.api;

import javax.jms.Destination;

public interface ActivemqProducer {

	/**
	 * A non-null correlationAppId becomes a correlation ID of the form correlationAppId-UUID, but a
	 * non-null response handler overwrites it.
	 */
	void sendMessage(String routingKey, String type, String messageJson, String correlationAppId, HandleResponse response);
	
	void sendMessageTopic(String topic, String messageJson, HandleResponse response);
	
	void sendMessageQueue(String queue, String messageJson, HandleResponse response);
	
	void sendMessageTopic(String topic, String messageJson); 
	
	void sendMessageQueue(String queue, String messageJson);
	
	void sendMessage(String routingKey, String type, String messageJson, HandleResponse response);
	
	/**
	 * Sends to replyTo itself rather than to a named destination.
	 */
	void sendMessageReply(Destination replyTo, String message); 
	
}
