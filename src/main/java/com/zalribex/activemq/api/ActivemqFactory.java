package com.zalribex.activemq.api;

/**
 * Builds producers and consumers bound to one delegator and resolves tenant and instance IDs.
 */
public interface ActivemqFactory {
	
	ActivemqProducer createProducer(Object delegator);
	
	ActivemqConsumer createConsumer(Object delegator);
	
	String getSend();
	
	void setSend(String send);
	
	String getReceive();
	
	void setReceive(String receive);
	
	HandleError getHandleError();
	
	void setHandleError(HandleError handleError);
	
	void setZalribexDelegator(ZalribexDelegator zalribexDelegator);
	
	/**
	 * Null when no ZalribexDelegator is set.
	 */
	String getTenantId(Object delegator);
	
	/**
	 * Falls back to "anonymous" when no ZalribexDelegator is set.
	 */
	String getInstanceId(Object delegator);
	
	void close();
	
}
