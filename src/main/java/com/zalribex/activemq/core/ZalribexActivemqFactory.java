/*
 * Entry point that owns one ZalribexActivemqSession registry and builds producers and consumers
 * that share it. The registry keeps a reference back to this factory, so it can map delegators to
 * tenant IDs through the optional ZalribexDelegator and report errors through the same handler.
 * Each producer or consumer receives the factory's handler when it is created, so a handler set
 * later does not reach existing ones.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqConsumer;
import com.zalribex.activemq.api.ActivemqFactory;
import com.zalribex.activemq.api.ActivemqProducer;
import com.zalribex.activemq.api.ActivemqSession;
import com.zalribex.activemq.api.HandleError;
import com.zalribex.activemq.api.ZalribexDelegator;

import javax.jms.JMSException;

public class ZalribexActivemqFactory implements ActivemqFactory {
	
	private String send, receive;
	
	private ActivemqSession session;
	
	private HandleError handleError;
	
	private ZalribexDelegator zalribexDelegator;
	
	public ZalribexActivemqFactory(String url, String user, String pwd, int maxConnections) {
		this.session = new ZalribexActivemqSession(url, user, pwd, maxConnections);
		// Without this the registry's delegator lookups and its error reporting on close would
		// have no factory to call.
		this.session.setFactory(this);
	}

	@Override
	public ActivemqProducer createProducer(Object delegator) {
		ZalribexActivemqProducer producer = new ZalribexActivemqProducer(delegator, session);
		producer.setHandleError(getHandleError());
		return producer;
	}

	@Override
	public ActivemqConsumer createConsumer(Object delegator) {
		ZalribexActivemqConsumer consumer = new ZalribexActivemqConsumer(delegator, session);
		consumer.setHandleError(getHandleError());
		return consumer;
	}
	
	@Override
	public String getSend() {
		return send;
	}

	@Override
	public void setSend(String send) {
		this.send = send;
	}

	@Override
	public String getReceive() {
		return receive;
	}

	@Override
	public void setReceive(String receive) {
		this.receive = receive;
	}

	@Override
	public HandleError getHandleError() {
		// Created once, so every caller before any setHandleError shares one default instance.
		if(this.handleError == null) {
			handleError = new DefaultHandleError();
		}
		return handleError;
	}

	@Override
	public void setHandleError(HandleError handleError) {
		this.handleError = handleError;
	}

	@Override
	public void setZalribexDelegator(ZalribexDelegator zalribexDelegator) {
		this.zalribexDelegator = zalribexDelegator;
	}

	@Override
	public String getTenantId(Object delegator) {
		if(zalribexDelegator != null) {
			return this.zalribexDelegator.getTenantId(delegator);
		}
		return null;
	}

	@Override
	public String getInstanceId(Object delegator) {
		if(zalribexDelegator != null) {
			return this.zalribexDelegator.getInstanceId(delegator);
		}
		return "anonymous";
	}

	@Override
	public void close() {
		try {
			// Ends every cached tenant session and clears the connection pool; errors are
			// reported, not thrown.
			if(session != null) {
				session.close();
			}
		} catch (JMSException e) {
			getHandleError().handle(e, ZalribexActivemqFactory.class.getName());
		}
	}

	
	
}
