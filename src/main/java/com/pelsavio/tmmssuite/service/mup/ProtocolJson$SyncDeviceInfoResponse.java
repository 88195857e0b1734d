/*
 * Parsed SyncDeviceInfo response carrying only an error text and a status code, where the caller
 * treats "0" as success.
 */
package com.pelsavio.tmmssuite.service.mup;

// SyncDeviceInfoResponse
	public class ProtocolJson$SyncDeviceInfoResponse {
		public String responseCode = null;
		public String responseError = null;

		public ProtocolJson$SyncDeviceInfoResponse() {
		}

		@Override
		public String toString() {
			return "SyncDeviceInfoResponse [responseCode=" + this.responseCode + ", responseError="
					+ this.responseError + "]";
		}
	}
