package com.pelsavio.tmmssuite.service;

/**
 * A job failed with a service error code (10xx for local and HTTP failures, the server's ReturnCode
 * otherwise); for HTTP failures the status code of the response is kept too.
 */
public class ServiceErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errno;
	private final int statusCode;

	public ServiceErrorException(int errno) {
		this(errno, 0);
	}

	public ServiceErrorException(int errno, int statusCode) {
		super("service error " + errno + (statusCode != 0 ? " (HTTP " + statusCode + ")" : ""));
		this.errno = errno;
		this.statusCode = statusCode;
	}

	public int errno() {
		return errno;
	}

	public int statusCode() {
		return statusCode;
	}
}
