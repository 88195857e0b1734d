/*
 * Converts between the JSON messages of a licensing protocol and plain objects whose public fields
 * mirror the message keys. Requests go out through genRequest, which builds a JSON object from a
 * map with createJsonObjectFromMap and putRequest; an underscore in a key nests the value one
 * object deeper. Replies come in through parseResponse, which takes the body stored under the
 * target class's simple name, copies ReturnCode into responseCode and then either fills the other
 * public fields from the "Response" object with fillParameters or stores the "Response" text in
 * responseError. Field reads go through the getSafe helpers, which turn missing or mistyped keys
 * into null.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.encrypt.TmEncrypt;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolJsonParser {

	/**
	 * Has no responseCode field, so parseResponse fails on getField and throws
	 * ResponseDecodingException; objects like this one are filled by fillParameters or
	 * fillSimpleParameters directly from their keys.
	 */
	public static class GenerateAccessTokenResponse {
		public String access_token = null;
		public String token_secret_key = null;

		@Override
		public String toString() {
			return "GenerateAccessTokenResponse [ access_token=" + access_token
					+ ", token_secret_key=" + token_secret_key + "]";
		}
	}

	public static class QueryCredentialResponse {
		/**
		 * Filled by fillParameters from a JSON array of the same name; each element must be a JSON
		 * object and becomes a new CreateCredentialResponse filled recursively.
		 */
		public CreateCredentialResponse[] credentialList = null;
	}

	public static class CreateCredentialResponse {
		public String credential_id = null;
		public String consumer_account_id = null;
		public String client_token = null;
		public String expiry = null;
	}

	public static class AdditionalDataResponse {
		/**
		 * Set true only when the JSON value is exactly "Y" or "1"; any other present value sets
		 * false, and a missing key keeps false.
		 */
		public boolean IsTransferable = false;
		public boolean IsOverSeat = false;
		public String UpdatedPID = null;
		public String UpdatedVID = null;

		public boolean PremiumService = false;
		public String UpdatedAuthKey = null;

	}
	
	public static class ExtTransferLicenseResponse {
		public String responseCode = null;
		public String AuthKey = null;
		public String AccountID = null;
		public String SuperKey = null;
		public String BizType = null;
		public String ExpireDate = null;
		public String AutoRenew = null;
		public String UpdatedPID = null;
		public String UpdatedVID = null;
		public String responseError = null;
		
		@Override
		public String toString() {
			return "ExtTransferLicenseResponse [responseCode=" + responseCode
					+ ", AuthKey=" + AuthKey + ", AccountID=" + AccountID
					+ ", SuperKey=" + SuperKey + ", BizType=" + BizType
					+ ", ExpireDate=" + ExpireDate + ", AutoRenew=" + AutoRenew
					+ ", UpdatedPID=" + UpdatedPID + ", UpdatedVID="
					+ UpdatedVID + ", responseError=" + responseError + "]";
		}
		
	}
	

	public static class ExtGetTransferLicenseListResponse {
		public String responseCode = null;
		public String responseError = null;
		/**
		 * Each element is created with newInstance and filled recursively by fillParameters, so
		 * TransferableDeviceInfo needs a public no-argument constructor; the toString below prints
		 * the elements through Arrays.toString.
		 */
		public TransferableDeviceInfo[] ExtTMMSDeviceInfoList = null;
		public TransferableDeviceInfo[] ExtTiDeviceInfoList = null;

		@Override
		public String toString() {
			return "ExtGetTransferLicenseListResponse [responseCode="
					+ responseCode + ", ExtTMMSDeviceInfoList="
					+ Arrays.toString(ExtTMMSDeviceInfoList)
					+ ", ExtTiDeviceInfoList="
					+ Arrays.toString(ExtTiDeviceInfoList)
					+ ", responseError=" + responseError + "]";
		}
	}

	public static class ExtRegisterWithNewAccountResponse {

		public String responseCode = null;
		public String responseError = null;
		public String AuthKey = null;
		public String AccountID = null;
		public String Account = null;
		public String Password = null;
		public String SuperKey = null;
		public String BizType = null;
		public String ExpireDate = null;
		public String AutoRenew = null;

		@Override
		public String toString() {
			return "ExtRegisterWithNewAccountResponse{" + "responseCode='"
					+ responseCode + '\'' + ", responseError='" + responseError
					+ '\'' + ", AuthKey='" + AuthKey + '\'' + ", AccountID='"
					+ AccountID + '\'' + ", Account='" + Account + '\''
					+ ", Password='" + Password + '\'' + ", SuperKey='"
					+ SuperKey + '\'' + ", BizType='" + BizType + '\''
					+ ", ExpireDate='" + ExpireDate + '\'' + ", AutoRenew='"
					+ AutoRenew + '\'' + '}';
		}
	}

	public static class ExtCheckAccountExistResponse {

		public String responseCode = null;
		public String Account = null;
		public String IsAccountExist = null;
		public String responseError = null;

		@Override
		public String toString() {
			return "ExistsAccountCheckResponse{" + "responseCode='"
					+ responseCode + '\'' + ", Account='" + Account + '\''
					+ ", IsAccountExist='" + IsAccountExist + '\''
					+ ", responseError='" + responseError + '\'' + '}';
		}
	}

	public static class FeatureSetResponse {
		public String responseCode = null;
		/**
		 * These flags start true, so a flag absent from the reply stays enabled; only a present
		 * value other than "Y" or "1" turns it off.
		 */
		public boolean FPSA = true;
		public boolean DTS = true;
		public boolean SSurf = true;
		public boolean CTB = true;
		public boolean LDP = true;
		public boolean BR = true;
		public boolean HBT = true;
		public boolean BTT = true;
		/**
		 * The underscore makes fillParameters read key RUrl1 inside the nested object ResourceUrl
		 * of the reply, e.g. {"ResourceUrl":{"RUrl1":"u"}} sets this field to "u".
		 */
		public String ResourceUrl_RUrl1 = null;
		public String ResourceUrl_RUrl2 = null;
		public String responseError = null;

		@Override
		public String toString() {
			return "FeatureSetResponse [responseCode=" + responseCode
					+ ", FPSA=" + FPSA + ", DTS=" + DTS + ", SSurf=" + SSurf
					+ ", CTB=" + CTB + ", LDP=" + LDP + ", BR=" + BR + ", HBT="
					+ HBT + ", BTT=" + BTT + ", ResourceUrl_RUrl1="
					+ ResourceUrl_RUrl1 + ", ResourceUrl_RUrl2="
					+ ResourceUrl_RUrl2 + ", responseError=" + responseError
					+ "]";
		}
	}

	
	public static class PmacUpgrateResponse {

		/**
		 * No responseCode field either, so this type cannot go through parseResponse.
		 */
		public String Notification= null;
		public String URL = null;
	}
	
	public static class ExtendLicenseByACResponse {
		/**
		 * These fields have no initializers; Java's defaults give the same null and false starting
		 * values as in the other response types.
		 */
		public String responseCode;
		public String AuthKey;// > Authentication key
		public String AccountID;// > The account ID of the Authentication key
		public String Email;// > Email, masked in toString()
		public String BizType;// > The type of license
		public String ExpireDate;// > The date the license expires
		public String LicenseStatus;// > Status of the license
		public String AutoRenew;// > Tell the License is auto-renew or not.
		public boolean IsTransferable;// > Tell the License is
										// transferable or not.
		public boolean IsOverSeat;// > Tell the License is exceed
									// seat count or not.
		public String UpdatedPID;
		public String UpdatedVID;
		public String GracePeriodEndDate;
		public boolean PremiumService;// Tell the License is enabled the premium
										// service.
		public String UpdatedAuthKey;// The changed Authentication key
		public String responseError;// Error Message

		@Override
		public String toString() {
			String emailStr = "";
			// A null or empty Email prints as an empty string; any other value is passed to
			// TmEncrypt.encryptStr with its own length instead of being printed as is.
			if (Email == null || Email.equals("")) {
				;
			} else {
				emailStr = TmEncrypt.encryptStr(Email, Email.length());
			}

			return "ExtendLicenseByACResponse [responseCode=" + responseCode
					+ ", AuthKey=" + AuthKey + ", AccountID=" + AccountID
					+ ", Email=" + emailStr + ", BizType=" + BizType
					+ ", ExpireDate=" + ExpireDate + ", LicenseStatus="
					+ LicenseStatus + ", AutoRenew=" + AutoRenew
					+ ", IsTransferable=" + IsTransferable + ", IsOverSeat="
					+ IsOverSeat + ", UpdatedPID=" + UpdatedPID
					+ ", UpdatedVID=" + UpdatedVID + ", GracePeriodEndDate="
					+ GracePeriodEndDate + ", PremiumService=" + PremiumService
					+ ", UpdatedAuthKey=" + UpdatedAuthKey + ", responseError="
					+ responseError + "]";
		}

	}

	public static class GetProductInfoListResponse {
		public String responseCode = null;
		/**
		 * Each entry is built from one JSON object in the ProductInfoList array, so
		 * ProductInfoItem must be constructible with newInstance.
		 */
		public ProductInfoItem[] ProductInfoList = null;
		public String responseError = null;
		
		@Override
		public String toString() {
			return "GetProductInfoListResponse [responseCode=" + responseCode
					+ ", productInfoList=" + Arrays.toString(ProductInfoList)
					+ ", responseError=" + responseError + "]";
		}
	}

	public static class RetrieveSuperKeyResponse {
		public String responseCode = null;
		public String SuperKey = null;
		/**
		 * A String component type makes fillParameters copy each array element with getString
		 * rather than recursing.
		 */
		public String[] IncorrectEmailList = null;
		public String responseError = null;
		
		@Override
		public String toString() {
			return "RetrieveSuperKeyResponse [responseCode=" + responseCode
					+ ", superKey=" + SuperKey
					+ ", incorrectEmailList=" + Arrays.toString(IncorrectEmailList)
					+ ", responseError=" + responseError + "]";
		}
	}

		public static class GetClientAuthenticationResponse {
			public String responseCode = null;
			/**
			 * Read from the ClientID key inside the ClientAuthentication object of the reply; the
			 * next field reads ClientToken from the same object.
			 */
			public String ClientAuthentication_ClientID = null;
			public String ClientAuthentication_ClientToken = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "GetClientAuthenticationResponse [responseCode="
						+ responseCode + ", clientID="
						+ ClientAuthentication_ClientID + ", clientToken="
						+ ClientAuthentication_ClientToken + ", responseError="
						+ responseError + "]";
			}
		}

		public static class ChangeSuperKeyResponse {
			public String responseCode = null;
			public String SuperKey = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "ChangeSuperKeyResponse [responseCode=" + responseCode
						+ ", responseError=" + responseError + ", superKey="
						+ SuperKey + "]";
			}
		}

		public static class DeviceUnlockResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "DeviceUnlockResponse [responseCode=" + responseCode
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class SyncPasswordResponse {
			public String responseCode = null;
			public String Password = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "SyncPasswordResponse [responseCode=" + responseCode
						+ ", Password=" + Password + ", responseError="
						+ responseError + "]";
			}
		}

		public static class UpdateLocationResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "UpdateLocationResponse [responseCode=" + responseCode
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class AcceptedCommandResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "AcceptedCommandResponse [responseCode=" + responseCode
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class ConfirmCommandResponse {
			public String responseCode = null;
			public String Command = null;
			public String CustContent = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "ConfirmCommandResponse [responseCode=" + responseCode
						+ ", command=" + Command + ", CustContent="
						+ CustContent + ", responseError=" + responseError + "]";
			}
		}

		public static class RegisterDestinationIDResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "RegisterDestinationIDResponse [responseCode="
						+ responseCode + ", responseError=" + responseError
						+ "]";
			}
		}

		public static class TransferLicenseByAKResponse {
			public String responseCode = null;
			public String LicenseStatus = null;
			public String BizType = null;
			public String ExpireDate = null;
			public String AutoRenew = null;
			public String UpdatedPID = null;
			public String UpdatedVID = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "TransferLicenseByAKResponse [responseCode="
						+ responseCode + ", LicenseStatus=" + LicenseStatus
						+ ", BizType=" + BizType + ", ExpireDate=" + ExpireDate
						+ ", AutoRenew=" + AutoRenew + ", UpdatedPID="
						+ UpdatedPID + ", UpdatedVID=" + UpdatedVID
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class GKIAPSubscriptionResponse {

			public String responseCode = null;
			public String LicenseStatus = null;
			public String BizType = null;
			public String ExpireDate = null;
			public String AutoRenew = null;
			public String UpdatedPID = null;
			public String UpdatedVID = null;
			public boolean PremiumService = false;
			public String SubscriptionPlanID = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "GKIAPSubscriptionResponse [responseCode=" + responseCode
						+ ", LicenseStatus=" + LicenseStatus + ", BizType="
						+ BizType + ", ExpireDate=" + ExpireDate
						+ ", AutoRenew=" + AutoRenew + ", UpdatedPID="
						+ UpdatedPID + ", UpdatedVID=" + UpdatedVID
						+ ", PremiumService=" + PremiumService
						+ ", SubscriptionPlanID=" + SubscriptionPlanID
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class SetLicenseResponse {

			public String responseCode = null;
			public String LicenseStatus = null;
			public String BizType = null;
			public String ExpireDate = null;
			public String AutoRenew = null;
			public String SUB = null;
			public boolean IsTransferable = false;
			public String UpdatedPID = null;
			public String UpdatedVID = null;
			public String GracePeriodEndDate = null;
			public boolean PremiumService = false;
			public String UpdatedAuthKey = null;
			public String SubscriptionPlanID = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "SetLicenseResponse [responseCode=" + responseCode
						+ ", LicenseStatus=" + LicenseStatus + ", BizType="
						+ BizType + ", ExpireDate=" + ExpireDate
						+ ", AutoRenew=" + AutoRenew + ", SUB=" + SUB
						+ ", IsTransferable=" + IsTransferable + ", UpdatedPID="
						+ UpdatedPID + ", UpdatedVID=" + UpdatedVID
						+ ", GracePeriodEndDate=" + GracePeriodEndDate
						+ ", PremiumService=" + PremiumService
						+ ", SubscriptionPlanID=" + SubscriptionPlanID
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class GetPopupByDeviceResponse {
			public String responseCode = null;
			/**
			 * This type has no responseError field, so for a failing ReturnCode parseResponse
			 * prints the lookup error and returns the object with only responseCode set.
			 */
			public boolean NeedPopup = false;
			public String PopupName = null;
			public String PopupContent = null;

			@Override
			public String toString() {
				return "GetPopupByDeviceResponse [responseCode=" + responseCode
						+ ", NeedPopup=" + NeedPopup + ", PopupName="
						+ PopupName + ", PopupContent=" + PopupContent + "]";
			}
		}

		public static class GetLicenseResponse {
			public String responseCode = null;
			public String LicenseStatus = null;
			public String BizType = null;
			public String ExpireDate = null;
			public String AutoRenew = null;
			public boolean IsTransferable = false;
			public String AvailableTMMSLicense = null;
			public String AvailableTiLicense = null;
			public String Account = null;
			public String LatestAK = null;
			public String Serial = null;
			public String InAppPurchase = null;

			public String UpdatedPID = null;
			public String UpdatedVID = null;
			public String GracePeriodEndDate = null;
			public boolean PremiumService = false;
			public String UpdatedAuthKey = null;
			public String SubscriptionPlanID = null;
			public String ActivateCodeType = null;
			public String DisplayName = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "GetLicenseResponse [responseCode=" + responseCode
						+ ", LicenseStatus=" + LicenseStatus + ", BizType="
						+ BizType + ", ExpireDate=" + ExpireDate
						+ ", AutoRenew=" + AutoRenew + ", IsTransferable="
						+ IsTransferable + ", AvailableTMMSLicense="
						+ AvailableTMMSLicense + ", AvailableTiLicense="
						+ AvailableTiLicense + ", Account=" + Account
						+ ", LatestAK=" + LatestAK + ", InAppPurchase="
						+ InAppPurchase + ", UpdatedPID=" + UpdatedPID
						+ ", UpdatedVID=" + UpdatedVID + ", GracePeriodEndDate="
						+ GracePeriodEndDate + ", PremiumService="
						+ PremiumService + ", UpdatedAuthKey=" + UpdatedAuthKey
						+ ", SubscriptionPlanID=" + SubscriptionPlanID
						+ ", ActivateCodeType=" + ActivateCodeType
						+ ", DisplayName=" + DisplayName + ", responseError="
						+ responseError + "]";
			}
		}

		public static class UpdateDeviceInfoResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "UpdateDeviceInfoResponse [responseCode=" + responseCode
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class GetActivateCodeInfoResponse {
			public String responseCode = null;
			public boolean IsUsed = false;
			public boolean IsOverSeat = false;
			public String ActivateCodeAccount = null;
			public String ActivateCodeType = null;
			public String ActivateCodeChannel = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "GetActivateCodeInfoResponse [responseCode="
						+ responseCode + ", IsUsed=" + IsUsed
						+ ", IsOverSeat=" + IsOverSeat
						+ ", ActivateCodeAccount=" + ActivateCodeAccount
						+ ", ActivateCodeType=" + ActivateCodeType
						+ ", ActivateCodeChannel=" + ActivateCodeChannel
						+ ", responseError=" + responseError + "]";
			}
		}

		public static class SendEmailOfSnoopCameraResponse {
			public String responseCode = null;
			public String responseError = null;

			@Override
			public String toString() {

				return "SendEmailOfSnoopCameraResponse [responseCode="
						+ responseCode + ", responseError=" + responseError
						+ "]";
			}
		}

		public static class RegisterWithExistLicenseResponse {
			public String responseCode = null;
			public String LicenseStatus = null;
			public String BizType = null;
			public String ExpireDate = null;
			public String AutoRenew = null;
			public String SuperKey = null;
			public boolean IsTransferable = false;
			public String AvailableTMMSLicense = null;
			public String AvailableTiLicense = null;
			public String UpdatedPID = null;
			public String UpdatedVID = null;
			public String GracePeriodEndDate = null;
			public String UpdatedAuthKey = null;
			public String responseError = null;

			@Override
			public String toString() {
				return "RegisterWithExistLicenseResponse [responseCode="
						+ responseCode + ", LicenseStatus=" + LicenseStatus
						+ ", BizType=" + BizType + ", ExpireDate=" + ExpireDate
						+ ", AutoRenew=" + AutoRenew + ", SuperKey=" + SuperKey
						+ ", IsTransferable=" + IsTransferable
						+ ", AvailableTMMSLicense=" + AvailableTMMSLicense
						+ ", AvailableTiLicense=" + AvailableTiLicense
						+ ", UpdatedPID=" + UpdatedPID + ", UpdatedVID="
						+ UpdatedVID + ", GracePeriodEndDate="
						+ GracePeriodEndDate + ", UpdatedAuthKey="
						+ UpdatedAuthKey + ", responseError=" + responseError
						+ "]";
			}
		}

	public static class UpgradeAppResponse {

		public String responseCode = null;
		public String ConsumerAccountID = null;
		public String responseError = null;

		@Override
		public String toString() {
			return "UpgradeAppResponse [responseCode=" + responseCode
					+ ", ConsumerAccountID=" + ConsumerAccountID
					+ ", responseError=" + responseError + "]";
		}
	}

	
	public static class RegisterWithExistDeviceResponse {

		public String responseCode = null;
		public String LicenseStatus = null;
		public String BizType = null;
		public String ExpireDate = null;
		public String SuperKey = null;
		public String UpdatedPID = null;
		public String UpdatedVID = null;
		public String GracePeriodEndDate = null;
		public String responseError = null;
	}
	
	public static class RegisterWithExistAccountResponse {

		public String responseCode = null;
		public String LicenseStatus = null;
		public String BizType = null;
		public String ExpireDate = null;
		public String AutoRenew = null;
		public String SuperKey = null;
		public boolean IsTransferable = false;
		public String UpdatedPID = null;
		public String UpdatedVID = null;
		public String GracePeriodEndDate = null;
		public String UpdatedAuthKey = null;
		public String responseError = null;
		@Override
		public String toString() {
			return "RegisterWithExistAccountResponse [responseCode="
					+ responseCode + ", LicenseStatus=" + LicenseStatus
					+ ", BizType=" + BizType + ", ExpireDate=" + ExpireDate
					+ ", AutoRenew=" + AutoRenew + ", SuperKey=" + SuperKey
					+ ", IsTransferable=" + IsTransferable + ", UpdatedPID="
					+ UpdatedPID + ", UpdatedVID=" + UpdatedVID
					+ ", GracePeriodEndDate=" + GracePeriodEndDate
					+ ", UpdatedAuthKey=" + UpdatedAuthKey + ", responseError="
					+ responseError + "]";
		}
	}
	
	
	
	public static class GetAuthKeyByCredentialResponse {
		public String responseCode = null;
		public String AuthKey = null;
		public String AccountID = null;
		public String ConsumerAccountID = null;
		public String responseError = null;
	}

	public static class GetAuthKeyForDeviceTrialResponse {
		public String responseCode = null;
		public String AuthKey = null;
		public String AccountID = null;
		public String responseError = null;

		@Override
		public String toString() {
			// The AccountID value is printed under the label hashedAccount, and AuthKey is left
			// out of the string.
			return "GetAuthKeyForDeviceTrialResponse [responseCode="
					+ responseCode + ", hashedAccount=" + AccountID
					+ ", responseError=" + responseError + "]";
		}
	}

	public static class GetAuthKeyResponse {
		public String responseCode = null;
		public String AuthKey = null;
		public String AccountID = null;
		public String responseError = null;

		@Override
		public String toString() {
			return "GetAuthKeyResponse [responseCode=" + responseCode
					+ ", hashedAccount=" + AccountID + ", responseError="
					+ responseError + "]";
		}

	}

	// takes in set of parameters and converts them to JSONObject	
	public static JSONObject createJsonObjectFromMap(
			Map<String, ? extends Object> param) throws JSONException {
		// Each entry goes through putRequest, so null values add no key and underscore keys nest.
		// Iteration follows the map's key order; if "A" and "A_B" are both present, whichever is
		// written last wins, because putRequest replaces a non-object "A" with a new object and a
		// plain put of "A" replaces the object.
		JSONObject JsonObject = new JSONObject();
		for (String key: param.keySet()) {
			Object obj = param.get(key);
			putRequest(JsonObject, key, obj);
		}			
		return JsonObject;
	}

	/**
	 * Parses the text first, so malformed JSON throws JSONException before any field is touched.
	 */
	public static <T> T fillParameters(Class<T> cls, String jsonString, T obj) throws JSONException {
		return fillParameters(cls, new JSONObject(jsonString), obj);
	}
	
	/**
	 * Maps each public field of cls to a key of jo by name and returns the filled object. Array
	 * fields become arrays built from a same-named JSON array, either of strings or of recursively
	 * filled objects. Other fields follow their underscore path into nested objects and take a
	 * string value. boolean fields become true only for "Y" or "1". Keys with no matching field
	 * are ignored, and fields whose key is missing keep their value. Any failure while reading or
	 * setting a field is printed and rethrown as JSONException carrying only the original message.
	 */
	public static <T> T fillParameters (Class<T> cls,	
	 	   JSONObject jo, T obj) throws JSONException {

	    // Recursive calls for array elements pass null here, so each element gets a fresh
	    // instance; cls therefore needs a public no-argument constructor.
	    if(obj == null ) {
	        try { obj = cls.newInstance(); } catch ( Exception e ){ throw new JSONException(e.getMessage());}
	    }

	    try {
		    for ( Field field : cls.getFields() ) {
				String name = field.getName();
				// These two are skipped because parseResponse sets them from the envelope, outside
				// the Response object.
				if( name.equals("responseCode") || name.equals("responseError") ) continue;

				if( field.getType().isArray() ){
				    // A missing key or a non-array value gives null, and the field is then left as
				    // it was.
				    JSONArray jsonArray = getSafeArray(jo, name);
				    if(jsonArray != null ){
				        int count = jsonArray.length();
				        Class<?> itemType = field.getType().getComponentType();
				        // The array is sized to the JSON array and attached to the object before
				        // its elements are filled, so a failure part way through leaves a partly
				        // filled array in place.
				        Object ojb2 = java.lang.reflect.Array.newInstance(itemType, count);
				        field.set(obj, ojb2);                

				        for ( int i =0; i < count; i++ ) {
							if (itemType == String.class) {
			                    java.lang.reflect.Array.set(ojb2, i, jsonArray.getString(i));
			                } else {
			                    // Each element must be a JSON object; anything else throws from
			                    // getJSONObject and aborts the whole fill.
			                    Object item = fillParameters(itemType, jsonArray.getJSONObject(i), null);
			                    java.lang.reflect.Array.set(ojb2, i, item);
			                }
				        }
			        	
				    }
				}else{
				    // A name such as "A_B_C" splits into ["A","B","C"]: the loop walks objects A
				    // and then B, and the last segment C names the value to read.
				    String [] list = name.split("_");
				    JSONObject jo2 = jo;
				    path:
				    for (int i =0; i < list.length-1; ++i ){   // resolve the nested object along the path one by one
				        
						JSONObject jj2 = getSafeObject(jo2, list[i]);
				        if( jj2 == null ) {

				        	// fall back to an array at the top level and pick the element holding the final key
				        	JSONArray array = getSafeArray( jo, list[i]);
				        	if( array == null ){
				        		// No object and no array under this segment means the path cannot
				        		// be resolved, so the field is not set.
				        		jo2 = null;
				        		break;
				        	}
					        for(int k = 0; k < array.length(); ++k ) {
					        	  try{
						        	  JSONObject o2 = array.getJSONObject(k);	
						        	  jo2 = o2;
						        	  if (o2.has(list[list.length -1]))
						        		  continue path;
					        	  } catch (JSONException e) {
					        	  }
					        }
				        }

				        // Reached either after a normal object step, or after the array search
				        // found no element with the final key; in the second case jj2 is null,
				        // which clears jo2 and leaves a two-segment field untouched.
				        jo2 = jj2;
				    }
				    if( jo2 != null ) {
				        // A null here, from a missing key or a failed getString, keeps the field's
				        // current value.
				        String value = getSafeString(jo2, list[list.length-1]);                 
				        if(value != null){
							if( field.getType() == boolean.class ) {
								field.setBoolean(obj, value.equals("Y")||value.equals("1"));
							}else{
								// Fields that are neither arrays nor boolean must have type
								// String, since the value is always set as a String.
								field.set(obj, value);
							}
				        }
				    }
				}
		    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    	throw new JSONException(e.getMessage());
	    }

	    return obj;
	}
	
	/**
	 * Flat variant of fillParameters: each public field name is matched as a whole key of the
	 * top-level object, with no splitting on underscores and no array handling, and responseCode
	 * and responseError are filled like any other field. boolean fields use the same "Y"/"1" rule;
	 * other fields must accept a String.
	 */
	public static <T> T fillSimpleParameters(Class<T> cls,
			String jsonString, T obj) throws JSONException {
		JSONObject jo = new JSONObject(jsonString);
		if(obj == null ) {
			try { obj = cls.newInstance(); } catch ( Exception e ){ throw new JSONException(e.getMessage());}
		}

		try {
			for ( Field field : cls.getFields() ) {
				String name = field.getName();
				String value = getSafeString(jo, name);

				if(value != null){
					if( field.getType() == boolean.class ) {
						field.setBoolean(obj, value.equals("Y")||value.equals("1"));
					}else{
						field.set(obj, value);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			throw new JSONException(e.getMessage());
		}

		return obj;
	}

	/**
	 * Unlike createJsonObjectFromMap, keys are copied as written, with no underscore nesting, no
	 * array conversion and no skipping of null values.
	 */
	public static JSONObject genJsonObjectFromMap(
			Map<String, ? extends Object> param) throws JSONException {
		JSONObject ro = new JSONObject();
		Set<String> keys = param.keySet();
		for(String s : keys) {
			Object o = param.get(s);
			ro.put(s, o);
		}			
		return ro;
	}

	public static <T> String genRequest(Class<T> cls,
			Map<String, ? extends Object> param) throws JSONException {
		// The class's simple name becomes the single top-level key. For example, a class named
		// GetLicense with the map {"A_B":"v"} gives {"GetLicense":{"A":{"B":"v"}}}.
		String reqType = getSimpleName(cls);
		JSONObject ro  = createJsonObjectFromMap(param);
		JSONObject request = new JSONObject();
		request.put(reqType, ro);
		return request.toString();
	}
	
	/**
	 * Same map conversion but without a wrapping key; the type parameter T is not used.
	 */
	public static <T> String genRequest(Map<String, ? extends Object> param) throws JSONException {
		JSONObject ro  = createJsonObjectFromMap(param);
		return ro.toString();
	}

	/**
	 * Only JSONException is absorbed, which covers a missing key and a value that is not an array;
	 * a null jsobj would still throw.
	 */
	private static JSONArray getSafeArray(JSONObject jsobj, String key) {
		JSONArray array = null;
		try {
			array = jsobj.getJSONArray(key);
		} catch (JSONException e) {
			;
		}

		return array;
	}

	/**
	 * Returns null when the key is missing or its value is not an object; fillParameters relies on
	 * that null to try the array fallback.
	 */
	private static JSONObject getSafeObject(JSONObject jsobj, String key) {
		JSONObject obj = null;
		try {
			obj = jsobj.getJSONObject(key);
		} catch (JSONException e) {
			;
		}

		return obj;
	}

	/**
	 * Returns null when getString throws JSONException, which callers treat the same as an absent
	 * key.
	 */
	private static String getSafeString(JSONObject jsobj, String key) {
		String str = null;
		try {
			str = jsobj.getString(key);
		} catch (JSONException e) {
			;
		}

		return str;
	}

	public static String getSimpleName(Class<?> cls) {
		String name = cls.getSimpleName();
        // Strips everything up to and including the last '$', so "Outer$Inner" becomes "Inner";
        // names without '$' pass through unchanged. parseResponse uses the result as the key of
        // the reply body.
        if( name.contains("$") ) {
            int pos = name.lastIndexOf('$');
            name = name.substring(pos + 1);
        }
        return name;
	}
	
	/**
	 * Expects text such as
	 * {"GetLicenseResponse":{"ReturnCode":"0","Response":{"LicenseStatus":"A"}}}. That sets
	 * responseCode to "0" and LicenseStatus to "A". A missing class key, a missing ReturnCode or a
	 * class without a public responseCode field ends in ResponseDecodingException.
	 */
	public static <T> T parseResponse(Class<T> cls,
			String jsonString) throws ResponseDecodingException {

		T obj;
		try {
			// The instance is created before any parsing, so a class without a public no-argument
			// constructor fails at once.
			obj = cls.newInstance();
		} catch (Exception e) {
			throw new ResponseDecodingException(e);
		}
		
        String name = getSimpleName(cls);
		try {
			JSONObject jo = new JSONObject(jsonString);
			JSONObject body = jo.getJSONObject(name);
			
			
			String code = body.getString("ReturnCode");
			cls.getField("responseCode").set(obj, code);
			// Only "0" and "200" count as success. On success a missing Response object is
			// accepted and leaves every other field at its initial value.
			if (code.equals("0") || code.equals("200")) {
				JSONObject response = getSafeObject(body, "Response");
				if(response != null) {
					fillParameters(cls, response, obj );
				}
			} else {
				try {
					// On failure the Response value is read as text. If that read or the
					// responseError lookup fails, the error is only printed, and the object is
					// still returned with responseCode set.
					cls.getField("responseError").set(obj, body.getString("Response"));
				} catch (Exception e){
					e.printStackTrace();
				}
			}

			return obj;	

		} catch (Exception e) {
			e.printStackTrace();
			throw new ResponseDecodingException(e);
		}
	}

	public static void putRequest(JSONObject obj, String field, Object value) throws JSONException {
		// A null value adds no key at all, so the request omits it instead of sending a JSON null.
		if(value == null) { return; }
		String postfix = field;
		String[] list = postfix.split("_");
		JSONObject parent = obj;
		for(int i = 0; i < list.length - 1; ++i ) {
			try {
				// An existing object under this segment is reused, so "A_B" and "A_C" end up side
				// by side inside one "A". A missing key, or a key holding a non-object, is
				// replaced by a new empty object.
				parent = parent.getJSONObject(list[i]);
			} catch ( Exception e) {
				JSONObject subjo = new JSONObject();
				parent.put(list[i], subjo);
				parent = parent.getJSONObject(list[i]);
			}						
		}

		// Only arrays whose declared component type is String or HashMap are copied. String
		// elements go in as they are, and each HashMap becomes a nested object through
		// createJsonObjectFromMap. An array of any other component type is stored as an empty JSON
		// array.
		if(value.getClass().isArray()) {
			JSONArray arr = new JSONArray();
			int len = Array.getLength(value);
			Class<?> itemType = value.getClass().getComponentType();

			if(itemType == String.class){
				for(int i=0; i < len; ++ i) arr.put(Array.get(value, i));
			}else if(itemType == HashMap.class){
				for(int i=0; i < len; ++ i) arr.put(createJsonObjectFromMap((Map<String,Object>)Array.get(value, i)));				
			}
			parent.put(list[list.length - 1], arr);
		}else{
			parent.put(list[list.length-1], value);
		}		
	}
}
