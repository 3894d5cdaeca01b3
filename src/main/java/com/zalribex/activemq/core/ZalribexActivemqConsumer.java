/*
 * Attaches a MessageListener to a topic or queue on behalf of one delegator. The first receive
 * call builds a MessageConsumer on a listener session, which is kept out of the tenant cache, and
 * caches that consumer. Later calls only swap the listener, so their routing key, type and filter
 * flag are ignored. JMS errors go to the handler instead of being thrown.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqConsumer;
import com.zalribex.activemq.api.ActivemqSession;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;

public class ZalribexActivemqConsumer extends ZalribexActivemq implements ActivemqConsumer {
	
	private MessageConsumer consumer;
	
	public ZalribexActivemqConsumer(Object delegator, ActivemqSession session) {
		super(delegator, session);
	}

	protected MessageConsumer getMessageConsumer(String routingKey, String type, boolean enableCorrelationIDFilter) throws JMSException {
		if(consumer == null) {
			Destination destination = null;
			Session session = this.getSession(true);
			if(ActivemqSession.TOPIC.equals(type)) {
				destination = session.createTopic(routingKey);
			} else if(ActivemqSession.QUEUE.equals(type)) {
				destination = session.createQueue(routingKey);
			}
			if(enableCorrelationIDFilter) {
				// With instance ID t1 the selector accepts correlation IDs starting with t1 or
				// ALL, such as the ones producers build from an app ID prefix; with no
				// ZalribexDelegator set, the prefix is anonymous.
				String selector = "JMSCorrelationID LIKE '" + getActivemqSession().getFactory().getInstanceId(delegator) + "%' OR JMSCorrelationID LIKE 'ALL%'";
				consumer = session.createConsumer(destination, selector);
			} else {
				consumer = session.createConsumer(destination);
			}
		}
		return consumer;
	}

	@Override
	public void receiveMessageTopic(String topic, MessageListener listener) {
		receiveMessage(topic, ActivemqSession.TOPIC, listener);
	}

	@Override
	public void receiveMessageQueue(String queue, MessageListener listener) {
		receiveMessage(queue, ActivemqSession.QUEUE, listener);
	}

	@Override
	public void receiveMessage(String routingKey, String type, MessageListener listener) {
		receiveMessage(routingKey, type, listener, false);
	}
	
	@Override
	public void receiveMessage(String routingKey, String type, MessageListener listener, boolean enableCorrelationIDFilter) {
		try {
			this.getMessageConsumer(routingKey, type, enableCorrelationIDFilter).setMessageListener(listener);
		} catch (JMSException e) {
			getHandleError().handle(e, ZalribexActivemqConsumer.class.getName());
		}
	}

	

}
