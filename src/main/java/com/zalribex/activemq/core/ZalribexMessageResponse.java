/*
 * Reply body that turns the subclass's ZalribexMessage into text with JaxbConvert, giving null if
 * the conversion fails.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.jms.data.JaxbConvert;
import com.zalribex.jms.data.ZalribexMessage;

import javax.xml.bind.JAXBException;

public abstract class ZalribexMessageResponse implements ActivemqMessageResponse {

	@Override
	public String getText() {
		try {
			return JaxbConvert.toString(getMessage());
		} catch (JAXBException e) {
			// ZalribexMessageListener then sends an empty body.
			return null;
		}
	}
	
	public abstract ZalribexMessage getMessage();

}
