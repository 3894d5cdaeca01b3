/*
 * Wires one factory so that a request and its handler meet on the products queue. A receive event
 * for the stock delegator maps getProduct to GetProductEvent and listens there. A send event for
 * the shop delegator then asks for product-42 and waits for the reply. Delegators are two-element
 * String arrays: element 0 is the tenant and element 1 the instance. The reply's fields are
 * printed, and then the factory is closed and the JVM ends.
 */
package com.zalribex;

import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.activemq.api.ZalribexDelegator;
import com.zalribex.activemq.core.ZalribexActivemqFactory;
import com.zalribex.activemq.core.ZalribexMessageResponse;
import com.zalribex.jms.data.ZalribexMessage;
import com.zalribex.jms.event.AbstractZalribexEvent;
import com.zalribex.jms.event.ReceiveEvent;
import com.zalribex.jms.event.ZalribexEvent;
import com.zalribex.jms.event.ZalribexEventFactory;

import java.util.Arrays;

/**
 * Asks for a product over the broker given as argument, by default one inside this process, and
 * prints the reply.
 */
public class Example {
	
	/**
	 * Answers getProduct with the asked product's info.
	 */
	public static class GetProductEvent extends AbstractZalribexEvent {

		@Override
		public ActivemqMessageResponse handle(final ZalribexMessage data) {
			return new ZalribexMessageResponse() {
				
				@Override
				public ZalribexMessage getMessage() {
					ZalribexMessage reply = new ZalribexMessage();
					reply.setType(GET_PRODUCT_INFO);
					reply.setMessageId(data.getMessageId());
					// delegator is the one the receive event was made with, stock here, so the
					// reply names stock-1 as its user.
					reply.setUser(((String[]) delegator)[1]);
					// For the request below, the datas come out as product-42, in stock, asked by
					// shop-1. The request's user is the sender's instance id, which the send side
					// fills in.
					reply.setDatas(Arrays.asList(data.getDatas().get(0), "in stock", "asked by " + data.getUser()));
					return reply;
				}
			};
		}
	}

	public static void main(String[] args) {
		String url = args.length > 0 ? args[0] : "vm://localhost?broker.persistent=false";
		// one pooled connection, so that replies go out on the connection that made the reply queue
		ZalribexActivemqFactory factory = new ZalribexActivemqFactory(url, "admin", "admin", 1);
		factory.setZalribexDelegator(new ZalribexDelegator() {
			
			@Override
			public String getTenantId(Object delegator) {
				// Shop and stock are different tenants, so requester and handler do not share
				// cached sessions or events.
				return ((String[]) delegator)[0];
			}
			
			@Override
			public String getInstanceId(Object delegator) {
				return ((String[]) delegator)[1];
			}
		});
		// Send and receive name the same queue, so the request sent below lands on the queue the
		// consumer listens to.
		factory.setSend("products");
		factory.setReceive("products");
		ZalribexEventFactory events = new ZalribexEventFactory(factory);
		
		String[] stock = {"stock", "stock-1"};
		ReceiveEvent receive = events.getReceiveEvent(stock);
		receive.putEvent(ZalribexEvent.GET_PRODUCT, GetProductEvent.class);
		factory.createConsumer(stock).receiveMessageQueue(factory.getReceive(), receive);
		
		ZalribexMessage message = new ZalribexMessage();
		message.setType(ZalribexEvent.GET_PRODUCT);
		message.setMessageId("1");
		message.setDatas(Arrays.asList("product-42"));
		// get blocks until the reply arrives; the tests expect it to return null once its timeout
		// passes with no answer.
		ZalribexMessage reply = events.getSendEvent(new String[] {"shop", "shop-1"}).get(message);
		System.out.println("type: " + reply.getType());
		System.out.println("messageId: " + reply.getMessageId());
		System.out.println("user: " + reply.getUser());
		System.out.println("datas: " + reply.getDatas());
		factory.close();
		// Ends the JVM even if broker or listener threads are still running.
		System.exit(0);
	}

}
