/*
 * Checks whether a TLS connection to a configured probe URL can be trusted using only a bundled
 * keystore, and reports the result as a "cert_detect" event on the default EventBus.
 * checkCertificate builds the client through PinnedClientBuilder and enqueues one asynchronous
 * call, so it returns before any result exists. During the handshake, CustomTrustManager may write
 * its static issuerChain, and onFailure reads it later from the OkHttp callback thread. Setup
 * exceptions are only printed, and no event is posted for them.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.pinning;

import android.content.Context;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CertificatePinChecker {
    /**
     * The same array serves as the keystore's load password and as the key password in
     * PinnedClientBuilder.loadKeystore, so both must match what the bundled keystore was built
     * with.
     */
    private static final char[] keystorePassword = {'c', 'h', 'a', 'n', 'g', 'e', 'i', 't'};

    public static void checkCertificate(Context context) {
        try {
            // The keystore has to be loaded before build(), because loadKeystore installs the
            // socket factory and hostname verifier on the same builder that build() copies; the 10
            // 000 ms limits only connecting.
            Call call = new PinnedClientBuilder()
                    .setTimeout(10 * 1000)// milliseconds
                    .loadKeystoreResource(context.getResources(), R.raw.keystore, keystorePassword)
                    .build()
                    .newCall(
                            new Request.Builder()
                                    .url(NetworkUtils.probeUrl(context.getResources().getString(R.string.mars_pin_cert_url)))
                                    .build()
                    );

            // enqueue returns at once; exactly one of onFailure or onResponse runs later on an
            // OkHttp worker thread, with the Firebase wrapper timing the call.
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                int failureCount = 0;

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("CertificatePin", "onFailure" + e.toString());

                    // The failure is recognised by its text, not its type, so a
                    // CertPathValidatorException name appearing inside a wrapping handshake
                    // exception's message still counts.
                    if (e.toString().indexOf("CertPathValidatorException") > 0) {

                        failureCount++;
                        Log.i("CertificatePin", "CertPathValidatorException error," +
                                "wifiName:" + NetworkUtils.getConnectedWifiSsid(context) +
                                ";encrypt type:" + NetworkUtils.getConnectedWifiCapabilities(context) +
                                ";certificate issuer:" + CustomTrustManager.issuerChain);

                    }

                    // This is posted for every failure, including timeouts or DNS errors, and
                    // issuerChain is static and only written when CustomTrustManager rejects, so
                    // it may be empty or left from an earlier check.
                    EventBus.getDefault().post(new WtpEvent("cert_detect",CustomTrustManager.issuerChain));

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("CertificatePin", "onResponse:" + response.toString());
                    // The payload 0 marks a handshake that passed the custom trust check and got
                    // any HTTP response, whatever its status code.
                    EventBus.getDefault().post(new WtpEvent("cert_detect", 0));
                    // The body is never read; closing the response releases the connection back to
                    // the client.
                    response.close();
                }
            });
        } catch (CertificateException e) {
            // Like the catches below, this only logs, so listeners waiting for "cert_detect" get
            // no event when setup fails.
            e.printStackTrace();
            Log.d("CertificatePin", "CertificateException");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }
}
