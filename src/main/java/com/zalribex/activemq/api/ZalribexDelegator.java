/*
 * Maps a delegator object to its tenant and instance IDs.
 */
package com.zalribex.activemq.api;

public interface ZalribexDelegator {

	String getTenantId(Object delegator);
	
	String getInstanceId(Object delegator);
	
}
