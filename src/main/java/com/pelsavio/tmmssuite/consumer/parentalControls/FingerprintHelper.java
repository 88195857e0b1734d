package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.Context;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * One fingerprint session shared by the lock screens: the screen in front sets its listener and
 * starts the sensor, and gets each result.
 */
public class FingerprintHelper extends FingerprintManagerCompat.AuthenticationCallback {
    public interface FingerprintListener {
        void onFingerprintFailed();

        void onFingerprintHelp(int helpMsgId, CharSequence helpString);

        void onFingerprintError(int errMsgId, CharSequence errString);

        void onFingerprintSucceeded(FingerprintManagerCompat.AuthenticationResult result);
    }

    private static FingerprintHelper instance = null;
    private final FingerprintManagerCompat manager;
    private FingerprintListener listener = null;
    private CancellationSignal cancellationSignal = null;

    private FingerprintHelper(Context context) {
        manager = FingerprintManagerCompat.from(context);
    }

    public static synchronized FingerprintHelper getInstance() {
        if (instance == null) {
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            instance = new FingerprintHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void setListener(FingerprintListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to the sensor. With restart, a session already running is cancelled and a
     * new one begins; without it, a running session is kept.
     */
    public synchronized void startAuthentication(boolean restart) {
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return;
        }
        if (cancellationSignal != null) {
            if (!restart) {
                return;
            }
            cancellationSignal.cancel();
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, 0, cancellationSignal, sessionCallback(cancellationSignal), null);
    }

    private FingerprintManagerCompat.AuthenticationCallback sessionCallback(final CancellationSignal signal) {
        return new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                boolean stale;
                synchronized (FingerprintHelper.this) {
                    stale = cancellationSignal != signal;
                }
                if (!stale) {
                    FingerprintHelper.this.onAuthenticationError(errMsgId, errString);
                    return;
                }
                FingerprintListener current = listener;
                if (current != null) {
                    current.onFingerprintError(errMsgId, errString);
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                FingerprintHelper.this.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                FingerprintHelper.this.onAuthenticationSucceeded(result);
            }

            @Override
            public void onAuthenticationFailed() {
                FingerprintHelper.this.onAuthenticationFailed();
            }
        };
    }

    public synchronized void stopAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        FingerprintListener current;
        synchronized (this) {
            cancellationSignal = null;
            current = listener;
        }
        if (current != null) {
            current.onFingerprintError(errMsgId, errString);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        FingerprintListener current = listener;
        if (current != null) {
            current.onFingerprintHelp(helpMsgId, helpString);
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        FingerprintListener current;
        synchronized (this) {
            cancellationSignal = null;
            current = listener;
        }
        if (current != null) {
            current.onFingerprintSucceeded(result);
        }
    }

    @Override
    public void onAuthenticationFailed() {
        FingerprintListener current = listener;
        if (current != null) {
            current.onFingerprintFailed();
        }
    }
}
