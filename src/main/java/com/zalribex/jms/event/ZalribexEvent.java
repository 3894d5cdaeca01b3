/*
 * Contract for one message handler. For each incoming message, ReceiveEvent creates an
 * implementation, calls setDelegator, then calls handle and returns its result as the listener
 * response. The string constants are message type names. A class is dispatched only when the type
 * string it was registered under with ReceiveEvent.putEvent equals the type of the parsed message.
 */
package com.zalribex.jms.event;

import com.zalribex.activemq.api.ActivemqMessageResponse;
import com.zalribex.jms.data.ZalribexMessage;

public interface ZalribexEvent {
	
	public static final String GET_LISTENER_ID = "getListenerId";
	public static final String RETURN_LISTENER_ID = "returnListenerId";
	public static final String PRODUCT_PUBLISH = "productPublish";
	public static final String GET_PRODUCT = "getProduct";
	public static final String GET_PRODUCT_INFO = "getProductInfo";
	public static final String UPDATE_PRODUCT_ID = "updateProductId";
	
	public static final String UPDATE_PARTY_ID = "updatePartyId";
	public static final String UPDATE_CONTACTMECH_ID = "updateContactMechId";
	
	public static final String REGISTER_TENANT = "registerTenant";
	public static final String REGISTER_SUPPLIER = "registerSupplier";
	public static final String GET_SUPPLIER = "getSupplier";
	public static final String PURCHASE_ORDER = "purchaseOrder";
	public static final String UPDATE_GEO_ID = "updateGeoId";
	public static final String UPDATE_ORDER_ID = "updateOrderId";
	public static final String UPDATE_ORDER_ITEMS = "updateOrderItems";
	public static final String ORDER_CANCELLED = "orderCancelled";
	public static final String ORDER_ITEM_CANCELLED = "orderItemCancelled";
	public static final String UPDATE_ID = "updateId";
	public static final String UPDATE_INFO = "updateInfo";
	public static final String ORDER_CONFIRM = "orderConfirm";
	public static final String SALES_ORDER = "salesOrder";
	public static final String ORDER_SUPPLIER = "orderSupplier";
	public static final String ORDER_ACEPT = "orderAcept";
	
	
	
	/**
	 * The returned value becomes the listener's response for the incoming message.
	 */
	public ActivemqMessageResponse handle(ZalribexMessage data);
	
	/**
	 * ReceiveEvent calls this on each new instance before handle.
	 */
	public void setDelegator(Object delegator);

}
