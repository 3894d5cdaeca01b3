/*
 * Marshals ZalribexMessage objects to XML strings and unmarshals them back. Both directions use
 * one JAXBContext, built lazily on first use, and each call makes its own marshaller or
 * unmarshaller.
 */
package com.zalribex.jms.data;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Turns a ZalribexMessage into XML text and back.
 */
public class JaxbConvert {
	
	private static JAXBContext context;
	
	/**
	 * Synchronized so that concurrent first calls build a single context.
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if(context == null) {
			context = JAXBContext.newInstance(ZalribexMessage.class);
		}
		return context;
	}

	public static String toString(ZalribexMessage data) throws JAXBException {
		StringWriter writer = new StringWriter();
		getContext().createMarshaller().marshal(data, writer);
		return writer.toString();
	}
	
	public static ZalribexMessage toData(String xml) throws JAXBException {
		return (ZalribexMessage) getContext().createUnmarshaller().unmarshal(new StringReader(xml));
	}

}
