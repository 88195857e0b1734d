package com.pelsavio.tmmssuite.service;

/**
 * A server response could not be decoded into the expected response class.
 */
public class ResponseDecodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResponseDecodingException(Throwable cause) {
		super(cause);
	}
}
