/*
 * Attaches a MessageListener to a topic or queue; the general form takes the destination type and
 * can filter by correlation ID.
 */
package com.zalribex.activemq.api;

import javax.jms.MessageListener;

public interface ActivemqConsumer {
	
	void receiveMessageTopic(String topic, MessageListener listener); 
	
	void receiveMessageQueue(String queue, MessageListener listener);
	
	void receiveMessage(String routingKey, String type, MessageListener listener);
	
	void receiveMessage(String routingKey, String type, MessageListener listener, boolean enableCorrelationIDFilter);
	
}
