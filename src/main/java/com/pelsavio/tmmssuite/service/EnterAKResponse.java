package com.pelsavio.tmmssuite.service;

import java.io.Serializable;

/**
 * Result of ExtendLicenseByACRequest: whether the activation code exceeds its seat count.
 */
public class EnterAKResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isOverSeat = false;
}
