package com.pelsavio.tmmssuite.service;

import android.util.Base64;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Mails a snoop camera photo: posts the address, subject, body and the photo (Base64) to the
 * snoop camera mail service (ServiceConfig.HTTP_EMAIL_SERVER), which sends it on. The photo is
 * pictureFilePath/pictureFileName.pictureFileSuffix.
 */
public class SendEmailOfSnoopCameraRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(SendEmailOfSnoopCameraRequest.class);

    private final String toAddress;
    private final String subject;
    private final String body;
    private final String pictureFilePath;
    private final String pictureFileName;
    private final String pictureFileSuffix;

    public SendEmailOfSnoopCameraRequest(Boolean isRetry, String toAddress, String subject, String body,
                                         String pictureFilePath, String pictureFileName,
                                         String pictureFileSuffix, String jobID) {
        super(isRetry, !isRetry, true, ServiceConfig.JOB_START_SEND_SECRET_SNAP_REQUEST_INTENT,
                ServiceConfig.JOB_SEND_SECRET_SNAP_REQUEST_SUCC_INTENT,
                ServiceConfig.JOB_SEND_SECRET_SNAP_REQUEST_ERRO_INTENT, ServiceConfig.HTTP_EMAIL_SERVER, jobID);
        this.toAddress = toAddress;
        this.subject = subject;
        this.body = body;
        this.pictureFilePath = pictureFilePath;
        this.pictureFileName = pictureFileName;
        this.pictureFileSuffix = pictureFileSuffix;
    }

    @Override
    protected String genRequestString() throws JSONException, ServiceErrorException {
        File picture = new File(pictureFilePath, pictureFileName + "." + pictureFileSuffix);
        byte[] data;
        try {
            data = readAll(picture);
        } catch (IOException e) {
            Logger.error(TAG, "cannot read the photo " + picture + ": " + e.getMessage());
            // The photo is gone (deleted by the user): nothing to send.
            serviceDelegate.jobStore.deleteJob(jobID);
            throw new ServiceErrorException(1010);
        }
        Map<String, String> mapRequest = new HashMap<String, String>();
        mapRequest.put("UniqueID", serviceDelegate.prefHelper.uid());
        mapRequest.put("PID", serviceDelegate.prefHelper.pid());
        mapRequest.put("ToAddress", toAddress);
        mapRequest.put("Subject", subject);
        mapRequest.put("Body", body);
        mapRequest.put("FileName", pictureFileName + "." + pictureFileSuffix);
        mapRequest.put("FileContent", Base64.encodeToString(data, Base64.NO_WRAP));
        return ProtocolJsonParser.genRequest(SendEmailOfSnoopCameraRequest.class, mapRequest);
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected String processResponseBody(String responseBody)
            throws ResponseDecodingException, ServiceErrorException {
        ProtocolJsonParser.SendEmailOfSnoopCameraResponse response = ProtocolJsonParser.parseResponse(
                ProtocolJsonParser.SendEmailOfSnoopCameraResponse.class, responseBody);
        String responseCode = response.responseCode;
        Logger.debug(TAG, response.toString());
        if ("200".equals(responseCode)) {
            serviceDelegate.jobStore.deleteJob(jobID);
        } else {
            Logger.error(TAG, "send snoop camera email error " + responseCode + " " + response.responseError);
            throw new ServiceErrorException(Integer.parseInt(responseCode));
        }
        return responseCode;
    }
}
