/*
 * Caches one SendEvent and one ReceiveEvent per tenant id, each wired to the shared
 * ActivemqFactory.
 */
package com.zalribex.jms.event;

import com.zalribex.activemq.api.ActivemqFactory;

import java.util.HashMap;
import java.util.Map;

public class ZalribexEventFactory {
	
	private final Map<String, SendEvent> sends = new HashMap<String, SendEvent>();
	private final Map<String, ReceiveEvent> receives = new HashMap<String, ReceiveEvent>();
	private final ActivemqFactory factory;
	
	public ZalribexEventFactory(ActivemqFactory factory) {
		this.factory = factory;
	}
	
	public SendEvent getSendEvent(Object delegator) {
		String tenant = factory.getTenantId(delegator);
		// Only the first delegator seen for a tenant is stored. Later delegators of that tenant
		// get the existing event, still bound to that first delegator.
		if (sends.get(tenant) == null) {
			SendEvent event = new SendEvent();
			event.setDelegator(delegator);
			event.setActivemqFactory(factory);
			sends.put(tenant, event);
		}
		return sends.get(tenant);
	}
	
	public ReceiveEvent getReceiveEvent(Object delegator) {
		String tenant = factory.getTenantId(delegator);
		// Same per-tenant reuse as getSendEvent, so event classes registered through putEvent
		// persist across calls for the tenant.
		if (receives.get(tenant) == null) {
			ReceiveEvent event = new ReceiveEvent();
			event.setDelegator(delegator);
			event.setActivemqFactory(factory);
			receives.put(tenant, event);
		}
		return receives.get(tenant);
	}
}
