/*
 * Hands out and closes JMS sessions kept per tenant, looked up either by a tenant ID or by a
 * delegator object that the factory maps to one. The isListener forms ask for a session that is
 * kept apart from the tenant's cached one.
 */
package com.zalribex.activemq.api;

import javax.jms.JMSException;
import javax.jms.Session;

public interface ActivemqSession {
	
	/**
	 * Only these exact strings pick a destination type; any other value gives none.
	 */
	public static final String TOPIC = "topic", QUEUE = "queue";

	void closeSession(Object delegator) throws JMSException;
	
	void closeSession(String tenantId) throws JMSException;
	
	void close() throws JMSException;
	
	Session getSession(Object delegator, boolean transactionEnabled, int acknowledge) throws JMSException;
	
	Session getSession(Object delegator, boolean transactionEnabled, int acknowledge, boolean isListener) throws JMSException;
	
	Session getSession(String tenantId, boolean transactionEnabled, int acknowledge) throws JMSException;
	
	Session getSession(String tenantId, boolean transactionEnabled, int acknowledge, boolean isListener) throws JMSException;
	
	ActivemqFactory getFactory();
	
	void setFactory(ActivemqFactory factory);
	
}
