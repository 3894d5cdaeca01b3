/*
 * Supplies the text of a reply that a listener sends back.
 */
package com.zalribex.activemq.api;

public interface ActivemqMessageResponse {

	String getText();
	
}
