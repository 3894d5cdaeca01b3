/*
 * Fallback error handler that only prints the stack trace.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.HandleError;

public class DefaultHandleError implements HandleError {

	@Override
	public void handle(Exception e, String module) {
		e.printStackTrace();
	}

}
