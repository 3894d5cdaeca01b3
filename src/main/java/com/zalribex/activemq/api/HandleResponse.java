/*
 * A MessageListener for replies, told which producer sent the request.
 */
package com.zalribex.activemq.api;

import javax.jms.MessageListener;

public interface HandleResponse extends MessageListener {
	
	void setProducer(ActivemqProducer producer);
	
}
