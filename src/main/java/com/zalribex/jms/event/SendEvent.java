package com.zalribex.jms.event;

import com.zalribex.activemq.api.ActivemqFactory;
import com.zalribex.activemq.api.ActivemqSession;
import com.zalribex.activemq.api.HandleResponse;
import com.zalribex.activemq.core.ZalribexHandleResponse;
import com.zalribex.jms.data.JaxbConvert;
import com.zalribex.jms.data.ZalribexMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends serialized messages for one tenant's delegator through the factory's producer.
 */
public class SendEvent {
	
	private Object delegator;
	private ActivemqFactory factory;
	private long timeout = 30000;
	
	public void send(ZalribexMessage data) {
		send(data, null);
	}
	
	/**
	 * handleResponse may be null for fire-and-forget; failures go to the error handler, not the
	 * caller.
	 */
	public void send(ZalribexMessage data, HandleResponse handleResponse) {
		try {
			data.setUser(factory.getInstanceId(delegator));
			String xml = JaxbConvert.toString(data);
			factory.createProducer(delegator).sendMessage(factory.getSend(), ActivemqSession.QUEUE, xml, handleResponse);
		} catch (Exception e) {
			factory.getHandleError().handle(e, SendEvent.class.getName());
		}
	}
	
	/**
	 * Blocks until the response handler counts the latch down, and returns null when no reply
	 * arrives within the timeout. The reply fields are copied into msg because the anonymous
	 * class can only write to a final local.
	 */
	public ZalribexMessage get(ZalribexMessage data) {
		try {
			final CountDownLatch latch = new CountDownLatch(1);
			final ZalribexMessage msg = new ZalribexMessage();
			data.setUser(factory.getInstanceId(delegator));
			String xml = JaxbConvert.toString(data);
			ZalribexHandleResponse response = new ZalribexHandleResponse() {
				
				@Override
				public void handle(ZalribexMessage message) {
					msg.setDatas(message.getDatas());
					msg.setType(message.getType());
					msg.setMessageId(message.getMessageId());
					msg.setUser(message.getUser());
				}
			};
			response.setLatch(latch);
			factory.createProducer(delegator).sendMessage(factory.getSend(), ActivemqSession.QUEUE, xml, response);
			if(!latch.await(timeout, TimeUnit.MILLISECONDS)) {
				return null;
			}
			return msg;
		} catch (Exception e) {
			factory.getHandleError().handle(e, SendEvent.class.getName());
			return null;
		}
	}
	
	/**
	 * Unlike queue sends, the user field is not set here, and the message goes to the "ALL" target
	 * with no response handler.
	 */
	public void sendTopic(ZalribexMessage data) {
		try {
			String xml = JaxbConvert.toString(data);
			factory.createProducer(delegator).sendMessage(factory.getSend(), ActivemqSession.TOPIC, xml, "ALL", null);
		} catch (Exception e) {
			factory.getHandleError().handle(e, SendEvent.class.getName());
		}
	}

	/**
	 * @return the delegator
	 */
	public Object getDelegator() {
		return delegator;
	}

	/**
	 * @param delegator the delegator to set
	 */
	public void setDelegator(Object delegator) {
		this.delegator = delegator;
	}

	/**
	 * @param timeout how long get waits for a reply, in milliseconds
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the factory
	 */
	public ActivemqFactory getActivemqFactory() {
		return factory;
	}

	/**
	 * @param factory the factory to set
	 */
	public void setActivemqFactory(ActivemqFactory factory) {
		this.factory = factory;
	}
	
	
}
