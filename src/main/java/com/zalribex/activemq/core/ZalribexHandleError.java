/*
 * Holder for a HandleError that starts with the stack-trace-printing default and can be replaced.
 */
package com.zalribex.activemq.core;

import com.zalribex.activemq.api.HandleError;

public class ZalribexHandleError {
	
	private HandleError error;
	
	public ZalribexHandleError() {
		error = new DefaultHandleError();
	}
	
	public void setHandleError(HandleError error) {
		this.error = error;
	}
	
	public HandleError getHandleError() {
		return error;
	}
	
	
}
