/*
 * Holds the constants shared across the service layer: intent action strings that start background
 * jobs and report their success or error, numeric result codes, key names, job-store names and job
 * status strings, plus static server addresses that can be changed. A static initializer, run once
 * when the class loads, fills the set of single-instance jobs, five sets that group result codes,
 * and a map from C2DM error strings to local codes. The URL fields hold no host until
 * initString(Context) runs, so it must be called before any URL is read. initString also reads an
 * optional base-URL preference that sends every server to one scheme and authority. Two static
 * helpers forward to ReferralParams and LogTags.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.net.Uri;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static, so the class is used without instances; the non-final fields are
 * process-wide state that any caller can overwrite, and the final collections still have contents
 * that can be changed.
 */
public class ServiceConfig {
    public static final int JOB_ID_LEN = 6;
    /**
     * Key strings: the quoted value, not the constant name, is what any store or payload sees, and
     * SUPERKEY_EX and ENCRYPT_PASSWORD_EX are keys separate from their unsuffixed twins.
     */
    public final static String SUPERKEY = "SUPERKEY";
    public final static String SUPERKEY_EX = "SUPERKEY_EX";
    public final static String UID = "UID";
    public final static String PID = "PID";
    public final static String AUTH_KEY = "AUTH_KEY";
    public final static String ORIGINAL_ACCOUNT = "ORIGINAL_ACCOUNT";
    public final static String VERSION = "VERSION";
    /**
     * These two values are mixed case, unlike the all-caps keys above; string keys are compared
     * case-sensitively, so the exact spelling matters wherever they are looked up.
     */
    public final static String CREDENTIAL = "Credential";
    public final static String DISPLAYNAME = "DisplayName";

    public final static String DRS_SECRET_KEY = "DRS_SECRET_KEY";
    public final static String DRS_TOKEN = "DRS_TOKEN";

    public final static String HASHED_ACCOUNT_ID = "HASHED_ACCOUNT_ID";
    public final static String HASHED_PASSWORD = "HASHED_PASSWORD";

    public final static String LICENSE_STATUS = "LICENSE_STATUS";

    public final static String REGISTRATION_ID   = "REGISTRATION_ID";
    public final static String GCM_REGISTRATION_ID = "GCM_REGISTRATION_ID";
    public final static String EXPIREDATE        = "EXPIREDATE";
    public final static String AUTORENEW         = "AUTORENEW";
    public final static String OEM_TYPE          = "OEM_TYPE";
    public final static String ENCRYPT_PASSWORD  = "ENCRYPT_PASSWORD";
    public final static String ENCRYPT_PASSWORD_EX  = "ENCRYPT_PASSWORD_EX";
    public final static String ANDROID_OS_VERSION = "ANDROID_OS_VERSION";
    public final static String MODEL             = "MODEL";
    public final static String BIZ_TYPE          = "BIZ_TYPE";
    public final static String IAP_SKU           = "IAP_SKU";
    /**
     * From here on the values mostly drop the upper-snake form of their names, so a key can't be
     * derived from its constant name and must be read from the literal.
     */
    public final static String LATESTSERIAL      = "LatestSerial";
    public final static String LATESTAK          = "LatestAK";
    public final static String DONTASKFINDSEATAGAIN  = "DontAskFindSeatAgain";
    public final static String NOLICENSESELECTPOPUP  = "NoLicenseSelectPopup";
    public final static String BIZTYPE_TRIAL = "T";
    public final static String BIZTYPE_FULL  = "F";
    /** Google C2DM **/
    public static final String C2DM_REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
    /**
     * The RECEIVE and REGISTRATION actions are the ones C2DM delivers to the app, while REGISTER
     * and UNREGISTER are the ones the app sends to request or drop a registration.
     */
    public static final String C2DM_MESSAGE_CALLBACK_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    public static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
    public static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";

    /**
     * This start action is one of the ten entries that the static block puts into SINGLE_JOB_SET;
     * the two lines after it are its success and error result actions.
     */
    public static final String JOB_START_GET_REGISTRATION_ID_INTENT = "com.pelsavio.tmmssuite.start.C2DMRegistrationJob";
    public final static String JOB_GET_REGISTRATION_ID_SUCC_INTENT = "com.pelsavio.tmmssuite.C2DMRegistrationJob.succ";
    public final static String JOB_GET_REGISTRATION_ID_ERRO_INTENT = "com.pelsavio.tmmssuite.C2DMRegistrationJob.erro";

    public static final String GSF_PACKAGE = "com.google.android.gsf";

    /**
     * The cap is thirty times the starting value; these fields carry no unit of their own, so any
     * user must apply both in the same unit.
     */
    public static final long INITIAL_BACKOFF = 120000;
    public static final long MAXIUM_BACKOFF = 3600000;
    public static final int MAX_CALL_PER_HOUR = 10;

    /**
     * Unlike the eight-digit ERROR_INVALID_ACCOUNT_OR_PASSWORD below, this code is a three-digit
     * value and so lies under ERROR_SERVER_ERROR_BEGIN.
     */
    public static final int  OMEGA_ERROR_INVALID_ACCOUNT_OR_PASSWORD = 403;
    // Base Exception Code
    public final static int ERROR_UNKOWN_EXCPETION      = 98000001;
    /**
     * Codes in the 98000000 range are listed out of order and with gaps; ERROR_UNKOWN_EXCPETION,
     * ERROR_WRONG_PARAMETER, ERROR_SOA_ERROR and ERROR_UNDER_MAINTENANCE are all placed in
     * NEW_IAP_ERROR_CODE_SET.
     */
    public final static int ERROR_WRONG_PARAMETER       = 98000004;
    public final static int ERROR_SOA_ERROR             = 98000006;
    public final static int ERROR_UNDER_MAINTENANCE     = 98000007;
    public final static int ERROR_FAIL_BASE64           = 98000008;
    public final static int ERROR_DUPLICATE_GOOGLE_ORDER_1 = 98000009;
    public final static int ERROR_IAP_NOT_SUPPORTED     = 98000015;
    public final static int ERROR_SOA_CONNECT_EXCEPTION   = 98000033;

    /**
     * The first seven codes of this 91000000 group go into NEW_IAP_ERROR_CODE_SET;
     * ERROR_STD_CLIENT_EXPIRE is also in EC_RECOVERABLE_ERROR_SET, so one code can belong to more
     * than one set.
     */
    public final static int ERROR_CLIENT_SIGN_IN_FAIL   = 91000001;
    public final static int ERROR_ENCRYPT_CLIENT_TOKEN_FAIL = 91000002;
    public final static int ERROR_INVALID_CLIENT_TOKEN  = 91000003;
    public final static int ERROR_INVALID_CLIENTID_OR_TOKED = 91000004;
    public final static int ERROR_STD_CLIENT_EXPIRE     = 91000005;
    public final static int ERROR_CLIENT_HAS_NO_PERMISSION = 91000006;
    public final static int ERROR_WRONG_ACTIVATE_CODE_INCOMM = 91000038;
    /**
     * Of this pair only ERROR_SOA_INVOKE_INCOMM_TIME_OUT is placed in a set,
     * EC_RECOVERABLE_ERROR_SET; ERROR_WRONG_ACTIVATE_CODE_INCOMM is in none.
     */
    public final static int ERROR_SOA_INVOKE_INCOMM_TIME_OUT = 91000039;

    /**
     * The 95000000 codes are not in numeric order; ERROR_CLIENT_EOS, ERROR_SERVER_EOS and
     * ERROR_SERVER_EOL go into NEW_IAP_ERROR_CODE_SET.
     */
    public final static int ERROR_CLIENT_EOS                = 95000518;
    public final static int ERROR_INVALID_ACCOUNT_OR_PASSWORD = 95000505;
    public final static int ERROR_ACCOUNT_INFO_IS_NULL        = 95000506;
    public final static int ERROR_INVALID_AUTHKEY             = 95000507;
    public final static int ERROR_NO_LICENSE                  = 95000515;
    public final static int ERROR_SERVER_EOS                  = 95000519;
    public final static int ERROR_SERVER_EOL                  = 95000606;

    // pmac client update variables
    public static String PMAC_URL_FORMAT = "";
    /**
     * These three continue the 95000600 range; of them only ERROR_SKU_NOT_SUPPORT is placed in a
     * set, NEW_IAP_ERROR_CODE_SET.
     */
    public final static int ERROR_NOT_SUPPORT_REGION          = 95000602;
    public final static int ERROR_SKU_NOT_SUPPORT             = 95000603;
    public final static int ERROR_NO_REGINFO                  = 95000622;

    /**
     * Although it has no ERROR_ prefix, this value sits in the same 95000500 range, one above
     * ERROR_NO_LICENSE, so it must stay distinct from every ERROR_ code there.
     */
    public final static int LICENSE_SOFT_CANCEL               = 95000516;

    /**
     * Together with the four codes declared further down, the local codes fill 1001 to 1011 with
     * each value used once; 1002 to 1007 are exactly the six values that C2DM_ERROR_MAP returns.
     */
    public final static int ERROR_SERVER_RESPONSE_ERROR = 1009;
    public final static int ERROR_UNKNOWN           = 1008;
    public final static int ERROR_C2DM_AUTHENTICATION_FAILED = 1004;
    public final static int ERROR_C2DM_PHONE_REGISTRATION_ERROR = 1007;
    public final static int ERROR_C2DM_INVALID_SENDER = 1006;
    public final static int ERROR_C2DM_ACCOUNT_MISSING = 1003;
    public final static int ERROR_C2DM_TOO_MANY_REGISTRATIONS = 1005;

    /**
     * The value ends in "_UI", the same text as the UIJOB suffix declared below.
     */
    public final static String REGISTRATION_JOB_ID = "registration_id_job_UI";

    /**
     * Command names are plain upper-case words compared exactly, so a command arriving in another
     * case matches none of them.
     */
    public static final String COMMAND_LOCK = "LOCK";
    public static final String COMMAND_WIPE = "WIPE";
    public static final String COMMAND_SCREAM = "SCREAM";
    public static final String COMMAND_LOCATE = "LOCATE";
    public static final String COMMAND_FREEZE_APP = "FREEZE_APP";
    public static final String COMMAND_UPGRADE = "UPGRADE";
    public static final String COMMAND_PASSWORD = "PASSWORD";
    public static final String COMMAND_LICENSE = "LICENSE";

    public static final String COMMAND_PMAC = "PMAC";
    public static final String COMMAND_TURNONWIFI = "TURNONWIFI";
    public static final String COMMAND_RESET_PASSWORD = "RESET_PASSWORD";


    /**
     * ERROR_C2DM_SERVICE_NOT_AVAILABLE is the only code of these four that C2DM_ERROR_MAP can
     * return.
     */
    public static final int ERROR_NETWORK_UNVAILABLE        = 1001;
    public static final int ERROR_C2DM_SERVICE_NOT_AVAILABLE  = 1002;
    public static final int ERROR_EXCEED_RETRY      = 1011;
    public static final int ERROR_PARAMETER_JSON_ENCODING_ERROR = 1010;

    /**
     * TMPN codes run from 93000000 to 93000019; eleven of the twenty go into
     * NORMAL_RECOVERABLE_ERROR_SET, and those about parameters, transactions, registration ids,
     * auth tokens, lookups by UID or PID, the retry limit and the ERROR_TMPN_GOOGLE_C2DM_ERROR
     * code are left out.
     */
    public static final int ERROR_TMPN_UNKNOWN_ERROR    = 93000000;
    public static final int ERROR_TMPN_INTERNAL_NOT_CONNECT_TO_C2DM_ERROR = 93000001;
    public static final int ERROR_TMPN_GOOGLE_C2DM_ERROR = 93000002;
    public static final int ERROR_TMPN_MONGODB      = 93000003;
    public static final int ERROR_TMPN_TIMEOUT      = 93000004;
    public static final int ERROR_TMPN_INVALID_SERVER_COMMAND = 93000005;
    public static final int ERROR_TMPN_WRONG_PARAMETER = 93000006;
    public static final int ERROR_TMPN_DATA_NOT_FOUND_BY_UID_OR_PID = 93000007;
    public static final int ERROR_TMPN_TRANSACTION_ID_NOT_FOUND = 93000008;
    public static final int ERROR_TMPN_TRANSACTION_ID_IS_EXPIRED = 93000009;
    public static final int ERROR_TMPN_REGISTRATION_ID_NOT_FOUND_IN_DB = 93000010;
    public static final int ERROR_TMPN_REGISTRATION_ID_IS_INVALID = 93000011;
    public static final int ERROR_TMPN_NOT_CONNECT_TO_INTERNAL_TMPN = 93000012;
    public static final int ERROR_TMPN_NOT_CONNECT_TO_TMMS_SERVICE = 93000013;
    public static final int ERROR_TMPN_EXCEED_RETRY_MAX = 93000014;
    public static final int ERROR_TMPN_CANNOT_GET_DEVICE_INFO = 93000015;
    public static final int ERROR_TMPN_CANNOT_CONNECT_TO_SOA = 93000016;
    public static final int ERROR_TMPN_INVALID_AUTH_TOKEN = 93000017;
    public static final int ERROR_TMPN_DATA_NOT_FOUND_REQUEST = 93000018;
    public static final int ERROR_TMPN_ERROR_RESPONSE_FROM_INTERNAL_TMPN = 93000019;

    /**
     * TMMS codes run from 93001000 to 93001011; six of the twelve (unknown, the two connection
     * failures, timeout, storage access and the TMPN connection) are in
     * NORMAL_RECOVERABLE_ERROR_SET.
     */
    public static final int ERROR_TMMS_UNKONWN_ERROR = 93001000;
    public static final int ERROR_TMMS_CANNOT_CONNECT_TO_MONGODB = 93001001;
    public static final int ERROR_TMMS_CANNOT_CONNECT_TO_INTERNAL_TMMS = 93001002;
    public static final int ERROR_TMMS_WRONG_PARAMETER = 93001003;
    public static final int ERROR_TMMS_TRANSACTION_ID_NOT_FOUND = 93001004;
    public static final int ERROR_TMMS_TRANSACTION_ID_EXPIRED = 93001005;
    public static final int ERROR_TMMS_DEVICE_STATUS_NOT_FOUND = 93001006;
    public static final int ERROR_TMMS_GPS_LOCATION_NOT_FOUND = 93001007;
    public static final int ERROR_TMMS_RESPONSE_TIMEOUT = 93001008;
    public static final int ERROR_TMMS_MONGODB_ACCESS_ERROR = 93001009;
    public static final int ERROR_TMMS_CONNECT_TO_TMPN_FAIL = 93001010;
    public static final int ERROR_TMMS_INVALID_TRANSACTION_ID = 93001011;

    /**
     * Only the ruleset and template download codes are placed in PMAC_RECOVERABLE_ERROR_SET; the
     * two not-found codes are in no set.
     */
    public static final int ERROR_PMAC_CANNOT_DOWNLOAD_RULESET = 99000001;
    public static final int ERROR_PMAC_CANNOT_DOWNLOAD_TEMPLATE = 99000002;
    public static final int ERROR_PMAC_ACCOUNT_INFO_NOT_FOUND = 99000003;
    public static final int ERROR_PMAC_REGISTRATION_INFO_NOT_FOUND = 99000004;

    /**
     * This group is out of numeric order and includes one 98000000 code; of the codes declared in
     * it, only ERROR_NOT_SUPPORT_VOA_ACCOUNT is placed in a set.
     */
    public static final int ERROR_AK_ALREADY_USED   = 95000613;
    public static final int ERROR_AK_SAME_AS_SN     = 95000615;
    public static final int ERROR_WRONG_AK          = 95000614;
    public static final int ERROR_PURCHASE_HISTORY_DUPLICATE = 95000611;
    public static final int ERROR_REG_INFO_NOT_FOUND = 95000612;
    public static final int ERROR_SN_CANT_USE_LICENSE_NOT_ALLOW= 95000623;
    public static final int ERROR_SN_CANT_USE_WRONG_APP_VERSION= 95000624;
    public static final int ERROR_SERIAL_NOT_SAME_ACCOUNT = 95000610;
    public static final int ERROR_VID_NOT_VALIDATE = 95000616;
    public static final int ERROR_SN_CANT_USE_GEOIP_FENCING = 95000625;
    public static final int ERROR_DUPLICATE_GOOGLE_ORDER_2 = 98000023;
    public static final int ERROR_DUPLICATE_GOOGLE_ORDER_3 = 95000626;
    public static final int ERROR_NOT_SUPPORT_VOA_ACCOUNT = 95000630;
    public static final int ERROR_FAIL_TO_FLUSH_SN = 95000601;
    public static final int ERROR_EXPIRED_AK = 95000620;
    public static final int ERROR_LICENSING_WRONG_DEDUCT = 95000609;

    /**
     * Key names whose values are mixed case; like the others they are compared exactly.
     */
    public static final String LASTPOPUPNAME = "LastPopupName";
    public static final String LASTPOPUPDATE = "LastPopupDate";

    public static final String SUBSCRIPTIONPLANID = "SubscriptionPlanID";
    public static final String PLATFORMVER = "PlatformVer";
    public static final String TMMS_UPGRADE_VERSION = "TMMS_UPGRADE_VERSION";

    public static final String LASTCALLFEATURESETPIDANDVID= "LastCallFeatureSetPidAndVid";
    public static final String CONSUMERACCOUNTID= "ConsumerAccountId";
    public static final String ACTIVATECODETYPE= "ActivateCodeType";

    /**
     * Values here vary in form: BRCONTROL maps to "BackAndRestoreControl", ISSETUPACCOUNT to
     * "isSetupAccountCompleted", PURCHASETRANSACTIONID stays all caps and the receipt fields are
     * lower camel case, so each key must be taken from its literal.
     */
    public static final String INAPPPURCHASE= "InAppPurchase";
    public static final String PURCHASESUBKEY= "PurchaseSubkey";
    public static final String DATATHEFTSCANNERCONTROL= "DataTheftScannerControl";
    public static final String SAFESURFINGCONTROL= "SafeSurfingControl";
    public static final String OPENHSCMETHODCONTROL= "OpenHscMethodControl";
    public static final String CALLANDTEXTBLOCKINGCONTROL= "CallAndTextBlockingControl";
    public static final String APPMANAGERCONTROL= "AppManagerControl";
    public static final String BRCONTROL= "BackAndRestoreControl";
    public static final String AVAILABLETMMSLICENSE= "AvailableTMMSLicense";
    public static final String EULAACCEPTED= "EulaAccepted";
    public static final String FINISHREGISTER= "FinishRegister";
    public static final String UPLOADAPPVER= "UploadAppVer";
    public static final String PREFILLEMAIL= "PreFillEmail";
    public static final String MBREMAIL= "MbrEmail";
    public static final String WEBVIEWTITLECONTROL= "WebviewTitleControl";
    public static final String OPTIMIZERCONTROL= "OptimizerControl";
    public static final String LDPCONTROL= "LDPControl";
    public static final String FPSACONTROL= "FpsaControl";
    public static final String GRACEPERIODENDDATE= "GracePeriodEndDate";
    public static final String AVAILABLETILICENSE= "AvailableTiLicense";
    public static final String PURCHASETRANSACTIONID= "PURCHASETRANSACTIONID";
    public static final String MEETNOREGINFOERROR= "MeetNoRegInfoError";
    public static final String LASTREMOTELOCATETIME= "LastRemoteLocateTime";
    public static final String EOSKEY= "EOSKEY";
    public static final String EOLKEY= "EOLKEY";
    public static final String PRODUCTID= "productID";
    public static final String RECEIPTDATA= "receiptData";
    public static final String TRANSACTIONTYPE= "transactionType";
    public static final String TRANSACTIONCATEGORY= "transactionCategory";
    public static final String ISTRANSFERABLE= "isTransferable";
    public static final String ISLDPPREMIUMSERVICE= "IsLDPPremiumService";
    public static final String ISSETUPACCOUNT = "isSetupAccountCompleted";

    /**
     * Not final, and filled only by the static block; membership is tested by action-string
     * equality, so a job whose action differs by one character is not treated as single.
     */
    public static  Set<String> SINGLE_JOB_SET = new HashSet<String>();

    /**
     * Extra names used to carry a job's result, its run flag and sync data inside an intent.
     */
    public static final String INTENT_JOB_KEY = "job_result";
    public static final String INTENT_JOB_RUN = "job_run";
    public static final String INTENT_SYNC_INFO = "sync_info";

    /**
     * Start actions share the "com.pelsavio.tmmssuite.start." prefix followed by the request name;
     * the matching result actions drop "start." and add ".succ" or ".erro".
     */
    public static final String JOB_START_ACCEPTED_COMMAND_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.AcceptedCommandRequest";
    public static final String JOB_START_GET_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetLicenseRequest";
    public static final String JOB_START_GET_VENDOR_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetVendorLicenseRequest";
    public static final String JOB_START_DEVICE_UNLOCK_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DeviceUnlockRequest";
    public static final String JOB_START_DRSREPORT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DRSReportRequest";
    public static final String JOB_START_DRSTOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DRSTokenRequest";
    public static final String JOB_START_GET_AUTHKEY_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetAuthKeyRequest";
    public static final String JOB_START_GKIAPSUBSCRIPTION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest";
    public static final String JOB_START_SEND_SECRET_SNAP_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SendEmailOfSnoopCameraRequest";

    // Tmms service job response intent
    public final static String JOB_CONFIRM_COMMAND_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.ConfirmCommandRequest.succ";
    /**
     * Success and error actions use the same request name as their start action, so a receiver
     * must match the full string and not just the request name.
     */
    public final static String JOB_GET_LICENSE_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GetLicenseRequest.succ";
    public final static String JOB_GET_LICENSE_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.GetLicenseRequest.erro";
    public final static String JOB_SET_LICENSE_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.SetLicenseRequest.succ";
    public final static String JOB_SET_LICENSE_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.SetLicenseRequest.erro";
    public final static String JOB_GET_AUTHKEY_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ";
    public final static String JOB_GET_AUTHKEY_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro";

    /**
     * The success and error actions for one request are listed in two separate blocks here, in the
     * same order, so each succ line pairs with the erro line six places below it.
     */
    public final static String JOB_SET_CREDENTIAL_BY_APPLICATION_ID_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.SetCredentialByApplicationID.succ";
    public final static String JOB_CHANGE_SUPER_KEY_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.succ";
    public final static String JOB_RETRIVE_SUPER_KEY_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ";
    public final static String JOB_UPDATE_DEVICE_INFO_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.succ";
    public final static String JOB_UPDATE_LOCATION_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.UpdateLocationRequest.succ";
    public final static String JOB_CREATE_CREDENTIAL_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.CreateCredentialRequest.succ";
    public final static String JOB_SET_CREDENTIAL_BY_APPLICATION_ID_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.SetCredentialByApplicationID.erro";
    public final static String JOB_CHANGE_SUPER_KEY_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.ChangeSuperKeyRequest.erro";
    public final static String JOB_RETRIVE_SUPER_KEY_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro";
    public final static String JOB_UPDATE_DEVICE_INFO_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.UpdateDeviceInfoRequest.erro";
    public final static String JOB_UPDATE_LOCATION_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.UpdateLocationRequest.erro";
    public final static String JOB_CREATE_CREDENTIAL_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.CreateCredentialRequest.erro";

    //deleteAccount
    public static final String JOB_START_DELETE_CREDENTIAL_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.DeleteAccountCredentials";
    /**
     * DeleteAccountCredentials pairs with the start action above it in the usual start, succ and
     * erro pattern.
     */
    public final static String JOB_DELETE_CREDENTIAL_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.DeleteAccountCredentials.succ";
    public final static String JOB_DELETE_CREDENTIAL_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.DeleteAccountCredentials.erro";

    //JOB_CHECK_ACCOUNT_EXISTS_REQUEST
    public final static String JOB_CHECK_ACCOUNT_EXISTS_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ";
    public final static String JOB_CHECK_ACCOUNT_EXISTS_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro";
    /**
     * Unlike most result actions, the succ and erro actions above keep the "start." segment, so
     * they begin with this start action's text plus a suffix.
     */
    public final static String JOB_CHECK_ACCOUNT_EXISTS_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest";

    public final static String JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_SUCC_INTENT = "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ";
    public final static String JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_ERROR_INTENT = "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro";
    /**
     * Same layout as the account-exists job: its result actions keep "start.", and this start
     * action is in SINGLE_JOB_SET.
     */
    public final static String JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_INTENT = "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest";

    public final static String JOB_EXTGET_TRANSFER_LICENSE_LIST_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ";
    public final static String JOB_EXTGET_TRANSFER_LICENSE_LIST_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro";
    /**
     * Here the result actions drop "start." as usual, while the start action keeps it.
     */
    public final static String JOB_EXTGET_TRANSFER_LICENSE_LIST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest";

    //JOB_EXT_TRANSFER_LICENSE_REQUEST
    public final static String JOB_EXT_TRANSFER_LICENSE_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ";
    public final static String JOB_EXT_TRANSFER_LICENSE_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro";
    public final static String JOB_EXT_TRANSFER_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest";

    public static final String JOB_START_GENERNATE_ACCESS_TOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest";
    public final static String JOB_GENERNATE_ACCESS_TOKEN_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ";
    public final static String JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro";

    public static final String JOB_START_TRANSFER_LICENSE_BY_AK_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.TransferLicenseByAKRequest";
    public final static String JOB_GET_TRANSFER_LICENSE_BY_AK_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.TransferLicenseByAKRequest.succ";
    public final static String JOB_GET_TRANSFER_LICENSE_BY_AK_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.TransferLicenseByAKRequest.erro";

    /**
     * These actions use a shorter package prefix without "tmmssuite", so a filter built on the
     * longer prefix would not match them.
     */
    public static final String JOB_START_GET_AUTHKEY_BY_CREDENTIAL_REQUEST_INTENT = "com.pelsavio.start.GetAuthKeyByCredentialRequest";
    public final static String JOB_GET_AUTHKEY_BY_CREDENTIAL_REQUEST_SUCC_INTENT = "com.pelsavio.GetAuthKeyByCredentialRequest.succ";
    public final static String JOB_GET_AUTHKEY_BY_CREDENTIAL_REQUEST_ERRO_INTENT = "com.pelsavio.GetAuthKeyByCredentialRequest.erro";
    /**
     * The MainUi success and error actions have no start action of their own in this class; they
     * use a separate request name from the plain pair above.
     */
    public final static String JOB_GET_AUTHKEY_BY_CREDENTIAL_MAINUI_REQUEST_SUCC_INTENT = "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ";
    public final static String JOB_GET_AUTHKEY_BY_CREDENTIAL_MAINUI_REQUEST_ERRO_INTENT = "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro";

	/**
	 * The constant names say TRAIL while the strings say Trial; code must use the constants, as
	 * the strings can't be rebuilt from the names.
	 */
	public static final String JOB_START_GET_AUTHKEY_FOR_DEVICE_TRAIL_REQUEST_INTENT = "com.pelsavio.start.GetAuthKeyForDeviceTrialRequest";
    public final static String JOB_GET_AUTHKEY_FOR_DEVICE_TRAIL_REQUEST_SUCC_INTENT = "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ";
    public final static String JOB_GET_AUTHKEY_FOR_DEVICE_TRAIL_REQUEST_ERRO_INTENT = "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro";

    public final static String JOB_SEND_SECRET_SNAP_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.SendEmailOfSnoopCameraRequest.succ";
    public final static String JOB_SEND_SECRET_SNAP_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.SendEmailOfSnoopCameraRequest.erro";
    public final static String JOB_DRSTOKEN_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.DRSTokenRequest.succ";
    public final static String JOB_DRSTOKEN_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.DRSTokenRequest.erro";
    public final static String JOB_DRSREPORT_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.DRSReportRequest.succ";
    public final static String JOB_DRSREPORT_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.DRSReportRequest.erro";

    public static final String JOB_START_SYNC_PASSWORD_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SyncPasswordRequest";
    public final static String JOB_SYNC_PASSWORD_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.SyncPasswordRequest.succ";
    public final static String JOB_SYNC_PASSWORD_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.SyncPasswordRequest.erro";

    public static final String JOB_START_SET_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SetLicenseRequest";
    public static final String JOB_START_CONFIRM_COMMAND_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ConfirmCommandRequest";
    /**
     * This action reuses the UpdateDeviceInfoRequest name under a different segment, so it never
     * equals JOB_START_UPDATE_DEVICE_INFO_REQUEST_INTENT, and only that other action is in
     * SINGLE_JOB_SET.
     */
    public static final String JOB_START_UPDATE_DISPALY_NAME_REQUEST_INTENT = "com.pelsavio.tmmssuite.start4displayname.UpdateDeviceInfoRequest";
    public static final String JOB_START_SET_CREDENTIAL_BY_APPLICATION_ID_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.SetCredentialByApplicationID";
    public static final String JOB_START_CHANGE_SUPER_KEY_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest";
    public static final String JOB_START_RETRIVE_SUPER_KEY_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RetrieveSuperKeyRequest";
    public static final String JOB_START_UPDATE_DEVICE_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest";
    public static final String JOB_START_UPDATE_LOCATION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.UpdateLocationRequest";
    public static final String JOB_START_CREATE_CREDENTIAL_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.CreateCredentialRequest";
    public static final String JOB_START_GET_CLIENT_AUTHENTICATION_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest";

    /**
     * The constant names say AK while the strings say ExtendLicenseByAC; the three stay paired by
     * the shared string.
     */
    public static final String JOB_START_EXTEND_LICENSE_BY_AK_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest";
    public static final String JOB_EXTEND_LICENSE_BY_AK_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ";
    public static final String JOB_EXTEND_LICENSE_BY_AK_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro";

    /**
     * Both register actions are in SINGLE_JOB_SET; neither has a success or error action in this
     * class.
     */
    public static final String JOB_START_REGISTER_WITH_EXIST_LICENSE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest";
    public static final String JOB_START_REGISTER_WITH_EXIST_ACCOUNT_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest";

    public static final String JOB_START_GET_ACTIVATE_CODE_INFO_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest";
    public static final String JOB_GET_ACTIVATE_CODE_INFO_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ";
    public static final String JOB_GET_ACTIVATE_CODE_INFO_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro";

    //GetProductInfoList
    public final static String JOB_GET_PRODUCT_INFO_LIST_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GetProductInfoListRequest.succ";
    public final static String JOB_GET_PRODUCT_INFO_LIST_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.GetProductInfoListRequest.erro";
    public final static String JOB_START_GET_PRODUCT_INFO_LIST_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetProductInfoListRequest";

    // GetPopupByDevice
    public final static String JOB_GET_POPUP_BY_DEVICE_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ";
    /**
     * This request has a success action but no error action in this class.
     */
    public final static String JOB_START_GET_POPUP_BY_DEVICE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.GetPopupByDeviceRequest";

    // Upgrade App,
    public final static String JOB_START_UPGRADE_APP_REQUEST_SUCC_INTENT = "com.pelsavio.tmmssuite.start.UpgradeAppRequest.succ";
    /**
     * As with the account-exists job, the upgrade result actions keep "start." in their strings.
     */
    public final static String JOB_START_UPGRADE_APP_REQUEST_ERRO_INTENT = "com.pelsavio.tmmssuite.start.UpgradeAppRequest.erro";
    public final static String JOB_START_UPGRADE_APP_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.UpgradeAppRequest";

    /**
     * Every eight-digit code in this class is at or above this value, while 403 and the 1001 to
     * 1011 codes are below it, so a comparison against it tells the two groups apart.
     */
    public static final int ERROR_SERVER_ERROR_BEGIN = 90000000;

    // pmac service
    public final static String JOB_START_PMAC_FEEDBACK_INTENT = "com.pelsavio.tmmssuite.start.PmacFeedback";
    /**
     * The PMAC start actions have no success or error actions in this class.
     */
    public final static String JOB_START_PMAC_UPGRADE_INTENT = "com.pelsavio.tmmssuite.start.PmacUpgrade";

    public final static String JOB_START_REGISTER_DESTINATION_ID_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterDestinationIDRequest";

    public static final String JOB_START_REGISTER_WITH_EXIST_DEVICE_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequest";

    /**
     * Suffix strings; REGISTRATION_JOB_ID already ends with the UIJOB text.
     */
    public static final String PUSHJOB = "_PUSH";
    public static final String UIJOB = "_UI";

    /**
     * Three distinct small request codes; any new one must not repeat 1, 2 or 3.
     */
    public static final int REQUEST_RETRIEVE_SUPER_KEY = 1;
    public static final int REQUEST_CHECK_ACCOUNT_EXIST = 2;
    public static final int REQUEST_REGISTER_WITH_NEW_ACCOUNT = 3;

    /**
     * One start action and one error action serve ten success actions, one per caller, so the
     * caller that starts the job has to choose which success action it waits for.
     */
    public static final String JOB_START_QUERY_CREDENTIAL_WITH_CLIENTTOKEN_REQUEST_INTENT = "com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_WITH_CLIENTTOKEN_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_WITH_CLIENTTOKEN_ERRO_INTENT = "com.pelsavio.tmmssuite.QueryCredentialWithClientToken.erro";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_LDP_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_INPUTAK_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_PC_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromPC.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_MAINUI_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_EXTENT_PROTECTION_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_SETTINGS_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_START_TRIAL_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromStartTrial.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_SETUPACCOUNT_ACTIVITY_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountActivity.succ";
    public final static String JOB_FEATURE_QUERY_CREDENTIAL_FROM_SETUPACCOUNT_DIALOG_SUCC_INTENT = "com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ";

    /**
     * Three small sizing numbers; KEEP_ALIVE carries no unit here, so whoever uses it must supply
     * one.
     */
    public static final int CORE_POOL_SIZE = 1;
    public static final int MAXIMUM_POOL_SIZE = 10;
    public static final int KEEP_ALIVE = 10;

    public static final String NETWORK_PREF = "NETWORK_PREF";
    /**
     * These four actions drop the "tmmssuite" segment, like the auth-key-by-credential actions.
     */
    public static final String JOB_RECOVERY_NETWORK_INTENT = "com.pelsavio.job.recovery.network";
    public static final String JOB_RETRY_INTENT = "com.pelsavio.job.retry";
    public static final String JOB_TELLUS_COOKIE_READY_INTENT = "com.pelsavio.job.mup.cookie.ready";
    public static final String JOB_SYNC_INFO_BETWEEN_APP_INTENT = "com.pelsavio.tmms.syncInfo";

    public static final String JOB_CLEAR = "job_clear";
    /**
     * File name and table name for the job store; both are bare strings with no path.
     */
    public static final String JOB_STORE_DB = "jobStore.db";
    public static final String STORE_TABLE = "jobStore";

    /**
     * Five distinct status strings, each with the "status_" prefix, so a stored status is matched
     * by exact equality.
     */
    public static final String STATUS_INITIAL = "status_initial";
    public static final String STATUS_WAITNETWORK = "status_waitnetwork";
    public static final String STATUS_WAITRETRY = "status_waitretry";
    public static final String STATUS_WAITCOOKIE = "status_waitcookie";
    public static final String STATUS_RUN = "status_run";

    /**
     * The reference is final but the set is a plain HashSet filled in the static block;
     * OMEGA_RECOVERALBE_ERROR_SET is copied from it there.
     */
    public static final Set<Integer> NORMAL_RECOVERABLE_ERROR_SET = new HashSet<Integer>();

    /**
     * Null until the static block assigns it; field initializers and static blocks run in textual
     * order when the class loads, so it is set before any outside code can read it, but it can be
     * reassigned later.
     */
    public static Set<Integer> EC_RECOVERABLE_ERROR_SET = null;

    /**
     * Also null until the static block, which makes it a separate copy of the normal set instead
     * of a shared reference.
     */
    public static Set<Integer> OMEGA_RECOVERALBE_ERROR_SET = null;

    public static final Set<Integer> PMAC_RECOVERABLE_ERROR_SET = new HashSet<Integer>();
    public static final Set<Integer> NEW_IAP_ERROR_CODE_SET = new HashSet<Integer>();

    /**
     * Keys are C2DM error strings; a string with no entry gives null from get, so a caller must
     * handle the unmapped case itself.
     */
    public static final HashMap<String, Integer> C2DM_ERROR_MAP = new HashMap<String, Integer>();

    /**
     * Empty until initString runs, which stores a full base including scheme and the snoop-camera
     * path.
     */
    public static  String HTTP_EMAIL_SERVER = "";
    public static String PROTOCOL_PREFX = "https://";

    public static String SERVICE_SENDER_ID = "";

    public static String HTTP_UNI_SERVER = "";
    public static  String URL_UNI_PATH = "";
    public static String HTTP_UNI_URL   = PROTOCOL_PREFX + HTTP_UNI_SERVER + URL_UNI_PATH;

    /** PMAC vars. */
    public static String PMAC_SERVER = "";

    public static  String PMAC_CID = "";

    public static String HTTP_OMEGA_SERVER = "";
    public static  String URL_OMEGA_PATH = "";
    /**
     * Same as the uni URL: at load time it is only the prefix, because host and path start out
     * empty.
     */
    public static String HTTP_OMEGA_URL   = PROTOCOL_PREFX + HTTP_OMEGA_SERVER + URL_OMEGA_PATH;

    public static String HTTP_TMPN_SERVER = "";
    public static  String HTTP_TMMS_SERVER = "";
    /**
     * Default paths, used only in the load-time URLs; initString replaces both with resource
     * strings.
     */
    public static  String URL_TMPN_PATH = "/TMPN/";
    public static  String URL_TMMS_PATH = "/TMMS/";
    public static String HTTP_TMPN_URL   = PROTOCOL_PREFX + HTTP_TMPN_SERVER + URL_TMPN_PATH;
    public static String HTTP_TMMS_URL   = PROTOCOL_PREFX + HTTP_TMMS_SERVER + URL_TMMS_PATH;

    /**
     * Empty until initString; the token and report URLs are built from it there, so it must be set
     * first.
     */
    public static String HTTPS_DRS_SERVER = "";

    /** access token url */
    public static String HTTPS_DRS_TOKEN_URL = "";

    /** report url */
    public static String HTTPS_DRS_REPORT_URL = "";

    static {
        // jobs of which only one may be queued at a time
        SINGLE_JOB_SET.add(JOB_START_GET_VENDOR_LICENSE_REQUEST_INTENT);
        // Ten start actions are added; duplicates in a HashSet are dropped, so adding one twice
        // would not change the count.
        SINGLE_JOB_SET.add(JOB_START_GET_LICENSE_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_START_REGISTER_WITH_EXIST_LICENSE_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_START_REGISTER_WITH_EXIST_ACCOUNT_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_START_CHANGE_SUPER_KEY_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_START_UPDATE_DEVICE_INFO_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_START_GET_REGISTRATION_ID_INTENT);
        SINGLE_JOB_SET.add(JOB_START_SYNC_PASSWORD_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_CHECK_ACCOUNT_EXISTS_REQUEST_INTENT);
        SINGLE_JOB_SET.add(JOB_EXT_REGISTER_WITH_NEW_ACCOUNT_INTENT);

        // Fifteen codes mixed from the 91, 95 and 98 ranges; ERROR_STD_CLIENT_EXPIRE and
        // ERROR_UNDER_MAINTENANCE also appear in EC_RECOVERABLE_ERROR_SET.
        NEW_IAP_ERROR_CODE_SET.add(ERROR_CLIENT_SIGN_IN_FAIL);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_ENCRYPT_CLIENT_TOKEN_FAIL);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_INVALID_CLIENT_TOKEN);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_WRONG_PARAMETER);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_INVALID_CLIENTID_OR_TOKED);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_STD_CLIENT_EXPIRE);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_CLIENT_HAS_NO_PERMISSION);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_SOA_ERROR);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_CLIENT_EOS);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_SERVER_EOS);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_SERVER_EOL);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_SKU_NOT_SUPPORT);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_NOT_SUPPORT_VOA_ACCOUNT);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_UNDER_MAINTENANCE);
        NEW_IAP_ERROR_CODE_SET.add(ERROR_UNKOWN_EXCPETION);

        // Eighteen codes: the local 1009 plus eleven TMPN and six TMMS codes.
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_SERVER_RESPONSE_ERROR);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_UNKNOWN_ERROR);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_INTERNAL_NOT_CONNECT_TO_C2DM_ERROR);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_MONGODB);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_TIMEOUT);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_INVALID_SERVER_COMMAND);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_NOT_CONNECT_TO_INTERNAL_TMPN);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_NOT_CONNECT_TO_TMMS_SERVICE);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_CANNOT_GET_DEVICE_INFO);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_CANNOT_CONNECT_TO_SOA);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_DATA_NOT_FOUND_REQUEST);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMPN_ERROR_RESPONSE_FROM_INTERNAL_TMPN);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_UNKONWN_ERROR);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_CANNOT_CONNECT_TO_MONGODB);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_CANNOT_CONNECT_TO_INTERNAL_TMMS);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_RESPONSE_TIMEOUT);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_MONGODB_ACCESS_ERROR);
        NORMAL_RECOVERABLE_ERROR_SET.add(ERROR_TMMS_CONNECT_TO_TMPN_FAIL);

        // The copy takes whatever the normal set holds at this moment, so this line must follow
        // the adds above; codes added to either set later are not shared with the other.
        OMEGA_RECOVERALBE_ERROR_SET = new HashSet<Integer>(NORMAL_RECOVERABLE_ERROR_SET);

        // Four codes; unlike the normal set, these are all eight-digit server codes from the 91
        // and 98 ranges.
        EC_RECOVERABLE_ERROR_SET = new HashSet<Integer>();
        EC_RECOVERABLE_ERROR_SET.add(ERROR_SOA_INVOKE_INCOMM_TIME_OUT);
        EC_RECOVERABLE_ERROR_SET.add(ERROR_STD_CLIENT_EXPIRE);
        EC_RECOVERABLE_ERROR_SET.add(ERROR_UNDER_MAINTENANCE);
        EC_RECOVERABLE_ERROR_SET.add(ERROR_SOA_CONNECT_EXCEPTION);

        // Five codes; 1009 is shared with the normal set, and ERROR_UNKOWN_EXCPETION and
        // ERROR_SOA_ERROR are shared with the IAP set.
        PMAC_RECOVERABLE_ERROR_SET.add(ERROR_SERVER_RESPONSE_ERROR);
        PMAC_RECOVERABLE_ERROR_SET.add(ERROR_UNKOWN_EXCPETION);
        PMAC_RECOVERABLE_ERROR_SET.add(ERROR_SOA_ERROR);
        PMAC_RECOVERABLE_ERROR_SET.add(ERROR_PMAC_CANNOT_DOWNLOAD_RULESET);
        PMAC_RECOVERABLE_ERROR_SET.add(ERROR_PMAC_CANNOT_DOWNLOAD_TEMPLATE);

        // Six entries mapping each C2DM error string to one of the local codes 1002 to 1007, each
        // used once.
        C2DM_ERROR_MAP.put("SERVICE_NOT_AVAILABLE", ERROR_C2DM_SERVICE_NOT_AVAILABLE);
        C2DM_ERROR_MAP.put("ACCOUNT_MISSING", ERROR_C2DM_ACCOUNT_MISSING);
        C2DM_ERROR_MAP.put("AUTHENTICATION_FAILED", ERROR_C2DM_AUTHENTICATION_FAILED);
        C2DM_ERROR_MAP.put("TOO_MANY_REGISTRATIONS", ERROR_C2DM_TOO_MANY_REGISTRATIONS);
        C2DM_ERROR_MAP.put("INVALID_SENDER", ERROR_C2DM_INVALID_SENDER);
        C2DM_ERROR_MAP.put("PHONE_REGISTRATION_ERROR", ERROR_C2DM_PHONE_REGISTRATION_ERROR);
    }

    /**
     * Setting that points every server at one place, e.g. "http://127.0.0.1:8080" for a local
     * stand-in: its scheme and host:port replace those of each server below; unset, the servers'
     * own hosts are used.
     */
    public static final String SETTINGS_PREF = "ServiceConfig";
    /**
     * Preference key read by initString from the private preferences file named by SETTINGS_PREF.
     */
    public static final String BASE_URL_KEY = "BaseUrl";

    /**
     * Rebuilds every server field from scratch, so calling it again after the setting changes
     * takes effect then; nothing is appended to old values, so repeated calls with the same
     * setting give the same result.
     */
    public static void initString(Context context){
        // A missing setting gives the empty default, and Uri.parse of "" has no scheme, so the
        // fixed hosts are used.
        Uri base = Uri.parse(context.getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE).getString(BASE_URL_KEY, ""));
        // baseHost is non-null only when the setting has both a scheme and an authority: a value
        // without a scheme is ignored, and an opaque one such as a mailto form has a null
        // authority. Only scheme and authority (with any port) are kept; path and query are
        // dropped.
        String baseHost = (base.getScheme() != null) ? base.getEncodedAuthority() : null;

        // Set to the same literal in both branches, since the setting never changes it.
        SERVICE_SENDER_ID = "YOUR_GCM_SENDER_ID";

        PROTOCOL_PREFX = (baseHost != null) ? base.getScheme() + "://" : context.getString(R.string.server_protocol);
        // The fixed host carries its own scheme, so the server_protocol string does not affect
        // this URL unless the setting replaces it.
        HTTP_EMAIL_SERVER = ((baseHost != null) ? PROTOCOL_PREFX + baseHost : "https://mobilesecurity.vendor.example") + "/utility/snoop_camera";

        // These hosts hold no scheme; it comes from PROTOCOL_PREFX when the URL is composed.
        HTTP_UNI_SERVER = (baseHost != null) ? baseHost : "uniservice.vendor.example";
        // The path always comes from resources, even when the setting overrides the host.
        URL_UNI_PATH = context.getString(R.string.uniservice_path);
        HTTP_UNI_URL = PROTOCOL_PREFX + HTTP_UNI_SERVER + URL_UNI_PATH;

        HTTP_OMEGA_SERVER = (baseHost != null) ? baseHost : "m-omega.vendor.example";
        URL_OMEGA_PATH = context.getString(R.string.omegaservice_path);
        HTTP_OMEGA_URL = PROTOCOL_PREFX + HTTP_OMEGA_SERVER + URL_OMEGA_PATH;

        // The TMPN and TMMS hosts fall back separately but take the same baseHost, so both servers
        // end up at one authority when the setting is present.
        HTTP_TMPN_SERVER = (baseHost != null) ? baseHost : "push.vendor.example";
        HTTP_TMMS_SERVER = (baseHost != null) ? baseHost : "mobileapi.vendor.example";
        // The "/TMPN/" and "/TMMS/" defaults are dropped here in favour of resource strings.
        URL_TMPN_PATH = context.getString(R.string.tmpn_path);
        URL_TMMS_PATH = context.getString(R.string.tmms_path);
        // Composed only after both host and path are assigned; moving these lines up would build
        // URLs from stale values.
        HTTP_TMPN_URL = PROTOCOL_PREFX + HTTP_TMPN_SERVER + URL_TMPN_PATH;
        HTTP_TMMS_URL = PROTOCOL_PREFX + HTTP_TMMS_SERVER + URL_TMMS_PATH;

        // Unlike the composed URLs above, the PMAC and DRS servers have their scheme fixed in the
        // literal unless the setting replaces it.
        PMAC_URL_FORMAT = ((baseHost != null) ? PROTOCOL_PREFX + baseHost : "https://pmac.vendor.example")
                + context.getString(R.string.pmac_url_path_format);
        // Path "/PMACService/PMAC/" is fixed in code and appended in both branches.
        PMAC_SERVER = ((baseHost != null) ? PROTOCOL_PREFX + baseHost : "https://pmacservice.vendor.example") + "/PMACService/PMAC/";
        // Read from resources whether or not the setting is present.
        PMAC_CID = context.getString(R.string.pmac_CID);

        // The token and report URLs below are built from this value, so it must be assigned first.
        HTTPS_DRS_SERVER = (baseHost != null) ? PROTOCOL_PREFX + baseHost : "https://drs.vendor.example";
        HTTPS_DRS_TOKEN_URL = HTTPS_DRS_SERVER + context.getString(R.string.drs_token_path);
        HTTPS_DRS_REPORT_URL = HTTPS_DRS_SERVER + context.getString(R.string.drs_report_path);
    }

    /**
     * Forwards directly to ReferralParams.getVid with the same context and adds nothing.
     */
    public static String getVID(Context context){
        return ReferralParams.getVid(context);
    }

    /**
     * Forwards directly to LogTags.makeTag, so tags are built the same way for any class passed
     * in.
     */
    public static String makeLogTag(final Class<?> cls) {
        return LogTags.makeTag(cls);
    }
}
