/*
 * Opens a JMS session with the given transaction and acknowledge modes.
 */
package com.zalribex.activemq.api;

import javax.jms.JMSException;
import javax.jms.Session;

public interface ActivemqConnection {

	Session getSession(boolean transactionEnabled, int acknowledge) throws JMSException;

}
