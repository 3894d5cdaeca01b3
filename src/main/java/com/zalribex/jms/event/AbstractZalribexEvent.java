/*
 * Base event that keeps the delegator it is handed so subclasses can use it in handle.
 */
package com.zalribex.jms.event;

public abstract class AbstractZalribexEvent implements ZalribexEvent {
	
	protected Object delegator;

	@Override
	public void setDelegator(Object delegator) {
		this.delegator = delegator;
	}

}
