/*
 * Sends text messages on the delegator's cached tenant session. createTextMessage builds the body,
 * the destination and an optional correlation ID; the private sendMessage may attach a temporary
 * reply queue, sends through a lazily made non-persistent producer and commits a transacted
 * session. Without a response handler the tenant session is closed after each send, so the next
 * send opens a fresh one; with a handler it stays open until the reply arrives.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqProducer;
import com.zalribex.activemq.api.ActivemqSession;
import com.zalribex.activemq.api.HandleResponse;

import java.util.UUID;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.TextMessage;

public class ZalribexActivemqProducer extends ZalribexActivemq implements ActivemqProducer {
	
	/**
	 * Bound to the session it was created on; close clears it, so the next send makes one on a new
	 * session.
	 */
	private MessageProducer producer;

	public ZalribexActivemqProducer(Object delegator, ActivemqSession session) {
		super(delegator, session);
	}
	
	protected MessageProducer getMessageProducer() throws JMSException {
		if(producer == null) {
			// A null destination makes an unidentified producer, so one producer serves every
			// target passed to send.
			producer = this.getSession().createProducer(null);
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
		}
		return producer;
	}
	
	/**
	 * Also drops the cached producer, which belongs to the closed session.
	 */
	@Override
	public void close() throws JMSException {
		producer = null;
		super.close();
	}

	@Override
	public void sendMessage(String routingKey, String type, String messageXml, String correlationAppId, HandleResponse handleResponse) {
		TextMessage textMessage = createTextMessage(routingKey, type, messageXml, correlationAppId);
		sendMessage(textMessage, false, handleResponse);
	}
	
	@Override
	public void sendMessage(String routingKey, String type, String messageXml, HandleResponse handleResponse) {
		TextMessage textMessage = createTextMessage(routingKey, type, messageXml, null);
		sendMessage(textMessage, false, handleResponse);
	}
	

	@Override
	public void sendMessageTopic(String topic, String messageXml, HandleResponse handleResponse) {
		sendMessage(topic, ActivemqSession.TOPIC, messageXml, handleResponse);
	}

	@Override
	public void sendMessageQueue(String queue, String messageXml, HandleResponse handleResponse) {
		sendMessage(queue, ActivemqSession.QUEUE, messageXml, handleResponse);
	}
	
	@Override
	public void sendMessageTopic(String topic, String messageXml) {
		sendMessage(topic, ActivemqSession.TOPIC, messageXml, null);
	}

	@Override
	public void sendMessageQueue(String queue, String messageXml) {
		sendMessage(queue, ActivemqSession.QUEUE, messageXml, null);
	}
	
	@Override
	public void sendMessageReply(Destination replyTo, String message) {
		// Only the body is set here; with no type the JMSDestination stays null and the target
		// comes from replyTo.
		TextMessage textMessage = createTextMessage(null, null, message, null);
		try {
			if(textMessage == null) {
				return;
			}
			textMessage.setJMSReplyTo(replyTo);
			sendMessage(textMessage, true, null);
		} catch (JMSException e) {
			getHandleError().handle(e, ZalribexActivemqProducer.class.getName());
		} finally {
			try {
				// For a null handler, sendMessage has already closed the tenant session; a second
				// close finds no cached session and does nothing, and this one covers the early
				// return.
				close();
			} catch (JMSException e) {
				getHandleError().handle(e, ZalribexActivemqProducer.class.getName());
			}
		}
	}
	
	private TextMessage createTextMessage(String routingKey, String type, String messageXml, String correlationAppId) {
		TextMessage textMessage = null;
		try {
			// Each getSession here returns the tenant's cached session, so the message, its
			// destination and the later producer share one session unless it is closed in between.
			textMessage = this.getSession().createTextMessage(messageXml);
			Destination destination = null;
			if(ActivemqSession.TOPIC.equals(type)) {
				destination = this.getSession().createTopic(routingKey);
			} else if(ActivemqSession.QUEUE.equals(type)) {
				destination = this.getSession().createQueue(routingKey);
			}
			textMessage.setJMSDestination(destination);
			if (correlationAppId != null) {
				// For example "t1-" followed by a random UUID, so a filtering consumer can match
				// on the app ID prefix.
				String correlationId = correlationAppId + "-" + UUID.randomUUID().toString();
				textMessage.setJMSCorrelationID(correlationId);
			}
			
		} catch (JMSException e) {
			getHandleError().handle(e, ZalribexActivemqProducer.class.getName());
		} 
		// After a reported failure this returns null if the message was never created, otherwise
		// the partly built message, which is still sent.
		return textMessage;
	}

	private void sendMessage(TextMessage textMessage, boolean isReply, HandleResponse handleResponse) {
		try {
			// Its creation failed and was reported.
			if(textMessage == null) {
				return;
			}
			if(handleResponse != null) {
				// The temporary queue and its consumer live on the tenant session, so that session
				// must stay open until the reply arrives.
				Destination replyToQueue = this.getSession().createTemporaryQueue();
				MessageConsumer consumer = this.getSession().createConsumer(replyToQueue);
				handleResponse.setProducer(this);
				consumer.setMessageListener(handleResponse);
				textMessage.setJMSReplyTo(replyToQueue);
				// Replaces any app-prefixed correlation ID set earlier.
				String correlationId = UUID.randomUUID().toString();
				textMessage.setJMSCorrelationID(correlationId);
			}
			
			if(isReply) {
				// A reply goes to the JMSReplyTo set by sendMessageReply; anything else goes to
				// the destination set in createTextMessage.
				this.getMessageProducer().send(textMessage.getJMSReplyTo(), textMessage);
			} else {
				this.getMessageProducer().send(textMessage.getJMSDestination(), textMessage);
			}
			// A transacted session delivers only what is committed.
			if(this.getSession().getTransacted()) {
				this.getSession().commit();
			}
		} catch (JMSException e) {
			getHandleError().handle(e, ZalribexActivemqProducer.class.getName());
		} finally {
			try {
				// With a handler, ZalribexHandleResponse closes this producer when the reply
				// arrives.
				if(handleResponse == null) {
					this.close();
				}
			} catch (JMSException e) {
				getHandleError().handle(e, ZalribexActivemqProducer.class.getName());
			}
		}
	}

	
	
}
