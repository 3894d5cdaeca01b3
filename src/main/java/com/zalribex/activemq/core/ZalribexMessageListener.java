/*
 * Base listener that passes each text message to the subclass's listener method and, when the
 * message names a reply destination, sends the result back. Non-text messages are ignored. Each
 * reply uses a new producer from the factory, which sendMessageReply closes afterwards.
 * setActivemqFactory must be called before messages arrive, since both replying and error
 * reporting use it.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqFactory;
import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.activemq.api.ActivemqProducer;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;

public abstract class ZalribexMessageListener implements MessageListener {

	private Object delegator;
	
	private ActivemqFactory factory;
	
	@Override
	public void onMessage(Message message) {
		try {
			if (message instanceof TextMessage) {
			    TextMessage textMessage = (TextMessage) message;
			   
			    ActivemqMessageResponse messageResponse = this.listener(textMessage);
			    if(message.getJMSReplyTo() != null) {
			    	ActivemqProducer producer = factory.createProducer(getDelegator());
			    	// A null response still answers, with an empty body, which
			    	// ZalribexHandleResponse skips without handling.
			    	producer.sendMessageReply(message.getJMSReplyTo(), messageResponse != null ? messageResponse.getText() : "");
			    }
			  
			} 
		} catch (Exception e) {
			factory.getHandleError().handle(e, ZalribexMessageListener.class.getName());
		}
	}

	public Object getDelegator() {
		return delegator;
	}

	public void setDelegator(Object delegator) {
		this.delegator = delegator;
	}

	public ActivemqFactory getActivemqFactory() {
		return factory;
	}

	public void setActivemqFactory(ActivemqFactory factory) {
		this.factory = factory;
	}
	
	protected abstract ActivemqMessageResponse listener(TextMessage message);


}
