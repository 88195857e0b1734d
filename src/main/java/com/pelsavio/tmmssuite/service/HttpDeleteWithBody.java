/*
 * Represents an HTTP DELETE that can carry a request body, since it extends
 * HttpEntityEnclosingRequestBase; getMethod always reports DELETE.
 */
package com.pelsavio.tmmssuite.service;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase{

	
	public static final String METHOD_NAME = "DELETE";
	
	public HttpDeleteWithBody() {
		super();
	}
	
	public HttpDeleteWithBody(final String uri)
	  {
	    super();
	    setURI(URI.create(uri));
	  }
	
	public HttpDeleteWithBody(final URI uri) {
		super();
		setURI(uri);
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
