/*
 * Opens sessions through a ZalribexActivemqConnection and shares them among all producers and
 * consumers of one factory. Calls by delegator need setFactory first, since they ask the factory
 * for the tenant ID. Non-listener lookups reuse or create the cached session; listener lookups
 * always open a new, uncached one.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqConnection;
import com.zalribex.activemq.api.ActivemqFactory;
import com.zalribex.activemq.api.ActivemqSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.pool.PooledConnectionFactory;

/**
 * Caches sessions by tenant ID in a synchronized map, which listener and sending threads share.
 */
public class ZalribexActivemqSession implements ActivemqSession {
	
	private ActivemqConnection connection;
	
	private Map<String, Session> sessions;
	
	private ActivemqFactory factory;
	
	public ZalribexActivemqSession(String url, String user, String pwd, int maxConnections) {
		this.connection = new ZalribexActivemqConnection(url, user, pwd);
		((ZalribexActivemqConnection)this.connection).setMaxConnections(maxConnections);
	}
	
	/**
	 * Synchronized so two threads cannot each create a map on first use.
	 */
	public synchronized Map<String, Session> getSessions() {
		if(sessions == null) {
			sessions = Collections.synchronizedMap(new HashMap<String, Session>());
		}
		return sessions;
	}

	/**
	 * Synchronized on the registry so two threads asking for the same tenant get one session, not
	 * two.
	 */
	@Override
	public synchronized Session getSession(String tenantId, boolean transactionEnabled, int acknowledge, boolean isListener) throws JMSException {
		// A listener never takes the tenant's session, which a producer's close would end.
		Session session = isListener ? null : getSessions().get(tenantId);
		if(session == null) {
			session = connection.getSession(transactionEnabled, acknowledge);
			if(!isListener) {
				// A null tenant ID, as when no ZalribexDelegator is set, is a valid HashMap key,
				// so all such callers share one session.
				getSessions().put(tenantId, session);
			}
		}
		return session;
	}
	
	@Override
	public Session getSession(String tenantId, boolean transactionEnabled, int acknowledge) throws JMSException {
		return this.getSession(tenantId, transactionEnabled, acknowledge, false);
	}

	@Override
	public Session getSession(Object delegator, boolean transactionEnabled, int acknowledge, boolean isListener) throws JMSException {
		return this.getSession(factory.getTenantId(delegator), transactionEnabled, acknowledge, isListener);
	}
	
	@Override
	public Session getSession(Object delegator, boolean transactionEnabled, int acknowledge) throws JMSException {
		return this.getSession(factory.getTenantId(delegator), transactionEnabled, acknowledge);
	}

	@Override
	public void closeSession(String tenantId) throws JMSException {
		// Nothing is closed for an unknown tenant, and listener sessions, never cached, are not
		// reached here.
		Session session = getSessions().get(tenantId);
		if(session != null) {
			session.close();
			// Removal follows a successful close; if close throws, the entry stays in the map.
			getSessions().remove(tenantId);
		}
	}

	@Override
	public void closeSession(Object delegator) throws JMSException {
		this.closeSession(factory.getTenantId(delegator));
	}
	@Override
	public ActivemqFactory getFactory() {
		return factory;
	}

	@Override
	public void setFactory(ActivemqFactory factory) {
		this.factory = factory;
	}

	@Override
	public void close() throws JMSException {
		// iterate over a copy, closeSession removes entries from the map
		for(String tenant: new ArrayList<String>(getSessions().keySet())) {
			try {
				this.closeSession(tenant);
			} catch (JMSException e) {
				// The other sessions are still closed.
				factory.getHandleError().handle(e, ZalribexActivemqSession.class.getName());
			}
		}
		// The pooled connections, and the listener sessions on them, belong to this registry.
		PooledConnectionFactory pcf = ((ZalribexActivemqConnection)this.connection).getPcf();
		// pcf stays null until a session is first opened with a URL set.
		if(pcf != null) {
			pcf.clear();
		}
	}

}
