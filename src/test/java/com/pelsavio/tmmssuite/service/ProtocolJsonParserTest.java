package com.pelsavio.tmmssuite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire format every server job speaks (envelope, "_" nesting, flags, error replies). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolJsonParserTest {

    static class GetProductInfoListRequest {
    }

    @Test
    public void requestIsWrappedInItsClassNameAndUnderscoreKeysNest() throws Exception {
        Map<String, Object> items = new HashMap<String, Object>();
        items.put("PID", "MS20");
        items.put("AdditionalData_Phone", "123");
        items.put("AdditionalData_CountryID", "US");
        items.put("Skipped", null);

        JSONObject body = new JSONObject(ProtocolJsonParser.genRequest(GetProductInfoListRequest.class, items))
                .getJSONObject("GetProductInfoListRequest");

        assertEquals("MS20", body.getString("PID"));
        assertEquals("123", body.getJSONObject("AdditionalData").getString("Phone"));
        assertEquals("US", body.getJSONObject("AdditionalData").getString("CountryID"));
        assertFalse(body.has("Skipped"));
    }

    @Test
    public void successReplyFillsFieldsNestedObjectsArraysAndFlags() throws Exception {
        String reply = "{\"GetProductInfoListResponse\":{\"ReturnCode\":\"0\",\"Response\":{\"ProductInfoList\":["
                + "{\"ProductID\":\"p1\",\"PremiumService\":\"Y\"},{\"ProductID\":\"p2\",\"PremiumService\":\"N\"}]}}}";
        ProtocolJsonParser.GetProductInfoListResponse list = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetProductInfoListResponse.class, reply);
        assertEquals("0", list.responseCode);
        assertEquals("p2", list.ProductInfoList[1].ProductID);
        assertTrue(list.ProductInfoList[0].PremiumService);
        assertFalse(list.ProductInfoList[1].PremiumService);

        String auth = "{\"GetClientAuthenticationResponse\":{\"ReturnCode\":\"0\",\"Response\":"
                + "{\"ClientAuthentication\":{\"ClientID\":\"c1\",\"ClientToken\":\"t1\"}}}}";
        ProtocolJsonParser.GetClientAuthenticationResponse client = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetClientAuthenticationResponse.class, auth);
        assertEquals("c1", client.ClientAuthentication_ClientID);
        assertEquals("t1", client.ClientAuthentication_ClientToken);
    }

    @Test
    public void errorReplyKeepsCodeAndTextAndABrokenReplyCannotBeDecoded() throws Exception {
        String reply = "{\"GetLicenseResponse\":{\"ReturnCode\":\"95000515\",\"Response\":\"no license\"}}";
        ProtocolJsonParser.GetLicenseResponse license = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetLicenseResponse.class, reply);
        assertEquals("95000515", license.responseCode);
        assertEquals("no license", license.responseError);
        assertNull(license.LicenseStatus);

        try {
            ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetLicenseResponse.class, "{\"OtherResponse\":{}}");
            fail("ResponseDecodingException expected");
        } catch (ResponseDecodingException expected) {
        }
    }

    @Test
    public void upgradeNoticeFillsItsFields() throws Exception {
        ProtocolJsonParser.PmacUpgrateResponse notice = ProtocolJsonParser.fillParameters(ProtocolJsonParser.PmacUpgrateResponse.class,
                "{\"Notification\":\"New version\",\"URL\":\"http://store.example/app\"}", null);
        assertEquals("New version", notice.Notification);
        assertEquals("http://store.example/app", notice.URL);
    }
}
