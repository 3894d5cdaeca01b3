/*
 * Base for producers and consumers: binds one delegator to a shared ActivemqSession registry and
 * holds the session options passed on every lookup. Sessions default to non-transacted with
 * auto-acknowledge, and the setters affect only later lookups. Errors go to a handler that is
 * created lazily when none was set.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqSession;
import com.zalribex.activemq.api.HandleError;

import javax.jms.JMSException;
import javax.jms.Session;

public class ZalribexActivemq {

	private ActivemqSession session;
	
	protected Object delegator;
	
	private boolean transactionEnabled;
	
	private int acknowledge;
	
	private HandleError handleError;
	
	public ZalribexActivemq(Object delegator, ActivemqSession session) {
		this.delegator = delegator;
		this.session = session;
		this.transactionEnabled = false;
		this.acknowledge = Session.AUTO_ACKNOWLEDGE;
	}
	
	public Session getSession() throws JMSException {
		return this.getSession(false);
	}
	
	/**
	 * isListener true asks the registry for a fresh session rather than the tenant's cached one,
	 * so closing the tenant session does not stop a listener.
	 */
	public Session getSession(boolean isListener) throws JMSException {
		return session.getSession(delegator, transactionEnabled, acknowledge, isListener);
	}

	public void close() throws JMSException {
		session.closeSession(delegator);
	}


	public boolean isTransactionEnabled() {
		return transactionEnabled;
	}

	public void setTransactionEnabled(boolean transactionEnabled) {
		this.transactionEnabled = transactionEnabled;
	}

	public int getAcknowledge() {
		return acknowledge;
	}

	public void setAcknowledge(int acknowledge) {
		this.acknowledge = acknowledge;
	}

	public HandleError getHandleError() {
		if(handleError == null) {
			handleError = new DefaultHandleError();
		}
		return handleError;
	}

	public void setHandleError(HandleError handleError) {
		this.handleError = handleError;
	}

	protected ActivemqSession getActivemqSession() {
		return session;
	}
	
}
