/*
 * Base reply handler for requests sent with a temporary reply queue. On each reply it first closes
 * the sending producer, which ends its tenant session, then converts non-empty text with
 * JaxbConvert and passes it to handle, and last counts down an optional latch so a waiting caller
 * can go on. The producer is cast to ZalribexActivemqProducer, and errors from either step go to
 * its handler.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqProducer;
import com.zalribex.activemq.api.HandleResponse;
import com.zalribex.jms.data.JaxbConvert;
import com.zalribex.jms.data.ZalribexMessage;

import java.util.concurrent.CountDownLatch;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public abstract class ZalribexHandleResponse implements HandleResponse {
	
	protected ActivemqProducer producer;
	
	protected CountDownLatch latch;
	
	public void setLatch(CountDownLatch latch) {
		this.latch = latch;
	}
	
	@Override
	public void setProducer(ActivemqProducer producer) {
		this.producer = producer;
	}
	
	@Override
	public void onMessage(Message message) {
		try {
			((ZalribexActivemqProducer)producer).close();
		} catch (JMSException e) {
			((ZalribexActivemqProducer)producer).getHandleError().handle(e, ZalribexHandleResponse.class.getName());
		} finally {
			try {
				if (message instanceof TextMessage) {
		            // An empty reply is not handled, but like every reply it releases a waiting latch.
		            if(!((TextMessage) message).getText().isEmpty()) {
		            	this.handle(JaxbConvert.toData(((TextMessage) message).getText()));
		            }
		        }
			} catch (Exception e) {
				((ZalribexActivemqProducer)producer).getHandleError().handle(e, ZalribexHandleResponse.class.getName());
			}
			// Reached even when close or handling failed.
			if(latch != null) {
				latch.countDown();
			}
	    }
	}
	
	public abstract void handle(ZalribexMessage message);

}
