/*
 * Opens JMS sessions over an ActiveMQ PooledConnectionFactory that is built from the URL on first
 * use. Each getSession asks the pool for a connection with the stored user and password, starts it
 * and creates a session on it. It returns null instead of throwing when the URL or the credentials
 * are missing.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqConnection;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.pool.PooledConnectionFactory;

public class ZalribexActivemqConnection implements ActivemqConnection {
	
	private String user, pwd, url;
	
	private PooledConnectionFactory pcf;
	
	private int maxConnections;
	
	public ZalribexActivemqConnection(String url, String user, String pwd) {
		this.url = url;
		this.user = user;
		this.pwd = pwd;
		// Default of 3; ZalribexActivemqSession overwrites it with the factory's value.
		this.maxConnections = 3;
	}
	
	protected Connection getConnection() throws JMSException {
		if(pcf == null) {
			if(url == null) {
				return null;
			}
			pcf = new PooledConnectionFactory(url);
			// The limit is applied only when the pool is built, so setMaxConnections after the
			// first session has no effect unless setPcf replaces the pool.
			pcf.setMaxConnections(this.maxConnections);
		}
		if(user == null || pwd == null) {
			return null;
		}
		return pcf.createConnection(user, pwd);
	}

	@Override
	public Session getSession(boolean transactionEnabled, int acknowledge) throws JMSException {
		Connection connection = getConnection();
		if(connection != null) {
			// A JMS connection delivers no messages to its consumers until it is started.
			connection.start();
			return connection.createSession(transactionEnabled, acknowledge);
		}
		return null;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public PooledConnectionFactory getPcf() {
		return pcf;
	}

	public void setPcf(PooledConnectionFactory pcf) {
		this.pcf = pcf;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}
	
}
