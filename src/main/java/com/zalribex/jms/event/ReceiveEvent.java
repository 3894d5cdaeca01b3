/*
 * Turns incoming text messages into handler calls. putEvent registers event classes under type
 * strings. For each message, listener parses the XML into a ZalribexMessage and makes a fresh
 * instance of the class registered for its type. It then hands that instance the shared delegator
 * and returns the instance's response.
 */
package com.zalribex.jms.event;

import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.activemq.core.ZalribexMessageListener;
import com.zalribex.jms.data.JaxbConvert;
import com.zalribex.jms.data.ZalribexMessage;

import java.util.HashMap;
import java.util.Map;

import javax.jms.TextMessage;

public class ReceiveEvent extends ZalribexMessageListener {
	
	private Map<String, Class<?>> events = new HashMap<String, Class<?>>();
	private Object delegator;
	
	/**
	 * Classes that do not implement ZalribexEvent are silently dropped, so the cast in listener
	 * cannot fail for a registered type.
	 */
	public void putEvent(String type, Class<?> event) {
		if (ZalribexEvent.class.isAssignableFrom(event)) {
			events.put(type, event);
		}
	}

	@Override
	protected ActivemqMessageResponse listener(TextMessage message) {
		ZalribexMessage data = null;
		try {
			data = JaxbConvert.toData(message.getText());
		} catch (Exception e) {
			getActivemqFactory().getHandleError().handle(e, ReceiveEvent.class.getName());
		}
		ZalribexEvent event = null;
		try {
			// A type with no registered class yields a null event, and listener then returns null.
			// Instantiation needs an accessible no-argument constructor; any failure here is
			// reported and returns null.
			event = events.get(data.getType()) != null ? (ZalribexEvent) events.get(data.getType()).newInstance() : null;
		} catch (Exception e) {
			getActivemqFactory().getHandleError().handle(e, ReceiveEvent.class.getName());
			return null;
		}
		if (event != null) {
			// Each message gets a new instance, so the delegator must be set here, before handle
			// runs.
			event.setDelegator(delegator);
			return event.handle(data);
		} else {
			return null;
		}
	}

	@Override
	public Object getDelegator() {
		return delegator;
	}

	@Override
	public void setDelegator(Object delegator) {
		this.delegator = delegator;
	}
}
