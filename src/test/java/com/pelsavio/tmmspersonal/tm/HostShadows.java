package com.pelsavio.tmmspersonal.tm;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The host's part of Android that Robolectric leaves out, for the start command and the tests
 * (@Config(shadows = ...)):
 *  - Services: the app's own services are created, started, bound and destroyed as Android does: onCreate
 *    once, onStartCommand for each start (on the main looper), onBind's real binder handed to
 *    onServiceConnected, onDestroy on stopService, stopSelf (see stopped()) or the last unbind of a service
 *    not started. Through Robolectric's ServiceController. A FLAG_ACTIVITY_SINGLE_TOP start of the screen in front
 *    (top, which the start command sets) reaches that screen at once.
 *  - Dialogs: Activity.showDialog(id[, args]) builds the dialog with onCreateDialog(id, args) and prepares
 *    it with onPrepareDialog(id, dialog, args), as Android does (Robolectric calls onCreateDialog(id) only).
 *  - Jobs: work enqueued for one of the app's JobIntentServices runs: the service is created and its
 *    onHandleWork gets the work's intent on a background thread, then the service ends.
 *  - CaStore: the phone's CA store, key store "AndroidCAStore", holding the CA certificates the user installed
 *    (aliases "user:N"); present once the first is installed.
 *  - ProcessMemory: ActivityManager.getProcessMemoryInfo answers a MemoryInfo for each pid asked, as a phone does
 *    (Robolectric answers null); an app closed with killBackgroundProcesses is printed, and if it was running
 *    (launched) its process ends and its memory is available again.
 *  - WebPages: a web view fills the place it is given and takes the touches on it, as a phone's does (Robolectric's
 *    is 0x0, so the screen under it showed and took the touches); it draws a blank page with its address, as no
 *    page is loaded and no script runs.
 */
public class HostShadows {

    /** A running service of the app: its controller, last start id, binders and bound connections. */
    static class Running {
        final ServiceController<? extends Service> controller;
        final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
        final Set<ServiceConnection> connections = new HashSet<>();
        boolean started;
        int startId;

        Running(ServiceController<? extends Service> controller) {
            this.controller = controller;
        }
    }

    private static final Map<String, Running> running = new LinkedHashMap<>();
    /** The screen in front, as the start command shows it. */
    public static volatile ActivityController<? extends Activity> top;

    @Resetter
    public static void reset() {
        running.clear();
        ProcessMemory.running.clear();
        top = null;
    }

    /** The app's services now running, by class name. */
    public static Set<String> runningServices() {
        return running.keySet();
    }

    /** Destroys the services that called stopSelf with their last start id (or none); true when one was. */
    public static boolean stopped() {
        boolean any = false;
        for (Map.Entry<String, Running> entry : new HashMap<>(running).entrySet()) {
            ShadowService shadow = shadowOf(entry.getValue().controller.get());
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            if (shadow.isStoppedBySelf() && (id == 0 || id == entry.getValue().startId)) {
                any |= stop(entry.getKey());
            }
        }
        return any;
    }

    /** The app's own service the intent names, or null. */
    private static String own(Intent intent) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info != null && app.getPackageName().equals(info.serviceInfo.packageName) ? info.serviceInfo.name : null;
    }

    static Running create(String name, Intent intent) {
        Running service = running.get(name);
        if (service == null) {
            try {
                Service instance = (Service) Class.forName(name).getDeclaredConstructor().newInstance();
                service = new Running(ServiceController.of(instance, intent));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            running.put(name, service);
            service.controller.create();
        }
        return service;
    }

    private static boolean stop(String name) {
        Running service = running.get(name);
        if (service == null) {
            return false;
        }
        service.started = false;
        if (service.connections.isEmpty()) {
            running.remove(name);
            service.controller.destroy();
        }
        return true;
    }

    @ForType(className = ShadowContextImpl.CLASS_NAME)
    interface ActivityStarter {
        @Direct
        void startActivity(Intent intent, Bundle options);
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {
        @RealObject
        private Context real;

        /** A FLAG_ACTIVITY_SINGLE_TOP start of the screen in front reaches it then (onNewIntent), as on Android. */
        @Implementation
        protected void startActivity(Intent intent, Bundle options) {
            ActivityController<? extends Activity> shown = top;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && shown != null && !shown.get().isFinishing()
                    && intent.getComponent() != null && intent.getComponent().getClassName().equals(shown.get().getClass().getName())) {
                new Handler(Looper.getMainLooper()).post(() -> shown.newIntent(intent));
                return;
            }
            reflector(ActivityStarter.class, real).startActivity(intent, options);
        }

        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName component = super.startService(intent);
            String name = own(intent);
            if (name != null) {
                Intent start = new Intent(intent).setClassName(RuntimeEnvironment.getApplication(), name);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Running service = create(name, start);
                    service.started = true;
                    service.controller.withIntent(start).startCommand(0, ++service.startId);
                });
            }
            return component;
        }

        @Override
        protected boolean stopService(Intent intent) {
            String name = own(intent);
            super.stopService(intent);
            if (name != null && running.containsKey(name)) {
                new Handler(Looper.getMainLooper()).post(() -> stop(name));
                return true;
            }
            return false;
        }

        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            bind(intent, connection, flags);
            return super.bindService(intent, connection, flags);
        }

        @Override
        protected boolean bindService(Intent intent, int flags, java.util.concurrent.Executor executor, ServiceConnection connection) {
            bind(intent, connection, flags);
            return super.bindService(intent, flags, executor, connection);
        }

        /** Creates the service if need be and hands its binder to the host's bind, which passes it on. */
        private void bind(Intent intent, ServiceConnection connection, int flags) {
            String name = own(intent);
            if (name == null || (!running.containsKey(name) && (flags & Context.BIND_AUTO_CREATE) == 0)) {
                return;
            }
            Running service = create(name, intent);
            IBinder binder = service.binders.get(new Intent.FilterComparison(intent));
            if (binder == null) {
                binder = service.controller.get().onBind(intent);
                service.binders.put(new Intent.FilterComparison(intent), binder);
            }
            service.connections.add(connection);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(RuntimeEnvironment.getApplication(), name), binder);
        }

        @Override
        protected void unbindService(ServiceConnection connection) {
            super.unbindService(connection);
            for (Map.Entry<String, Running> entry : new HashMap<>(running).entrySet()) {
                Running service = entry.getValue();
                if (service.connections.remove(connection) && service.connections.isEmpty()) {
                    for (Intent.FilterComparison bound : service.binders.keySet()) {
                        service.controller.get().onUnbind(bound.getIntent());
                    }
                    service.binders.clear();
                    if (!service.started) {
                        running.remove(entry.getKey());
                        service.controller.destroy();
                    }
                }
            }
        }
    }

    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /** The system runs work enqueued for a JobIntentService of the app: onHandleWork on a background thread. */
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            int result = super.enqueue(job, work);
            String name = job.getService().getClassName();
            if (job.getService().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Service service = create(name, new Intent().setComponent(job.getService())).controller.get();
                    new Thread(() -> {
                        ReflectionHelpers.callInstanceMethod(service, "onHandleWork", ClassParameter.from(Intent.class, work.getIntent()));
                        new Handler(Looper.getMainLooper()).post(() -> stop(name)); // its work done, the job ends
                    }).start();
                });
            }
            return result;
        }
    }

    public static class CaStore extends KeyStoreSpi {
        private static final Map<String, Certificate> certificates = new LinkedHashMap<>();

        static {
            Security.addProvider(new Provider("HostCaStore", "1.0", "the phone's CA store") {
                {
                    put("KeyStore.AndroidCAStore", CaStore.class.getName());
                }
            });
        }

        /** The user installs a CA certificate (PEM or DER), as the system's certificate installer does. */
        public static void install(byte[] certificate) throws CertificateException {
            certificates.put("user:" + certificates.size(), CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate)));
        }

        @Override public Key engineGetKey(String alias, char[] password) { return null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return certificates.get(alias); }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate certificate) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { throw new UnsupportedOperationException(); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(certificates.keySet())); }
        @Override public boolean engineContainsAlias(String alias) { return certificates.containsKey(alias); }
        @Override public int engineSize() { return certificates.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return false; }
        @Override public boolean engineIsCertificateEntry(String alias) { return certificates.containsKey(alias); }
        @Override public String engineGetCertificateAlias(Certificate certificate) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    @Implements(Activity.class)
    public static class Dialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Override
        protected boolean showDialog(int id, Bundle args) {
            Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                if (dialog == null) {
                    return false;
                }
                ReflectionHelpers.callInstanceMethod(Dialog.class, dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.setField(this, "lastShownDialogId", id);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }

    /**
     * The phone's network interfaces, which the JVM's are not: its Wi-Fi (wlan) address is its Wi-Fi connection's (the
     * start command's wifi step gives one on loopback). Needs @Config(instrumentedPackages = INFO_PACKAGE).
     */
    @Implements(className = WifiAddress.INFO_PACKAGE + ".NetworkUtils", isInAndroidSdk = false)
    public static class WifiAddress {
        public static final String INFO_PACKAGE = "com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info";

        @Implementation
        protected static String getLocalIpAddress() {
            int ip = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            return ip == 0 ? null : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
        }
    }

    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        static final int APP_KB = 24 * 1024; // an app's size in KB
        /** The apps launched and not closed since: each has its running process. */
        static final Set<String> running = new HashSet<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] answer = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                answer[i] = new Debug.MemoryInfo();
                answer[i].dalvikPss = APP_KB;
            }
            return answer;
        }

        @Override
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            if (running.remove(packageName)) {
                ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
                getMemoryInfo(memory);
                memory.availMem += APP_KB * 1024L;
                setMemoryInfo(memory);
            }
            System.out.println("app closed: " + packageName);
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implements(WebView.class)
    public static class WebPages extends ShadowWebView {
        @RealObject
        private WebView web;

        @Implementation
        protected void onMeasure(int width, int height) {
            ReflectionHelpers.callInstanceMethod(View.class, web, "setMeasuredDimension", ClassParameter.from(int.class,
                    View.getDefaultSize(0, width)), ClassParameter.from(int.class, View.getDefaultSize(0, height)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            web.setWillNotDraw(false); // a page is drawn where it is placed
            return reflector(ViewFrame.class, web).setFrame(left, top, right, bottom);
        }

        @Implementation(methodName = "onTouchEvent") // ShadowView's onTouchEvent returns nothing
        protected boolean takeTouch(MotionEvent event) {
            return true;
        }

        @Implementation
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setTextSize(36);
            canvas.drawColor(Color.WHITE);
            canvas.drawText(String.valueOf(web.getUrl()), 48, 96, paint);
        }
    }
}
