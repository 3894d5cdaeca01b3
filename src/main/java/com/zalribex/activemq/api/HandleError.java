/*
 * Callback to which caught exceptions are reported with the reporting class's name.
 */
package com.zalribex.activemq.api;

public interface HandleError {
	
	void handle(Exception e, String module);

}
