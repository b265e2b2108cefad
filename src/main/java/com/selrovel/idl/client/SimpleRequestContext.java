/*
 * A standalone RequestContext holding context values in a HashMap plus one request builder, with
 * no filters or callbacks.
 */
package com.selrovel.idl.client;

import java.util.HashMap;
import java.util.Map;

import unnamed.Request2.RequestBuilder;

public class SimpleRequestContext implements RequestContext {
	private Map<String, Object> ctxValues = new HashMap<String, Object>();
	/**
	 * Stays null until setRequestBuilder is called.
	 */
	private RequestBuilder request = null;

	@Override
	public void put(String key, Object value) {
		ctxValues.put(key, value);
	}

	@Override
	public Object get(String key) {
		return ctxValues.get(key);
	}

	@Override
	public RequestBuilder getRequestBuilder() {
		return request;
	}

	@Override
	public void setRequestBuilder(RequestBuilder request) {
		this.request = request;
	}
}
