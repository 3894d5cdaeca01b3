package com.zalribex.jms.data;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A typed message that travels as XML: its type picks the handler, and datas carries the payload.
 */
@XmlRootElement
public class ZalribexMessage {
	
	/**
	 * JAXB binds these through the getter and setter pairs and needs the implicit no-argument
	 * constructor. A field absent from the XML stays null.
	 */
	private String type, messageId, user;
	
	private List<String> datas;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public List<String> getDatas() {
		return datas;
	}

	public void setDatas(List<String> datas) {
		this.datas = datas;
	}

}
