package com.pelsavio.tmmspersonal.tm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backend.WifiProbeHandler;
import backend.WrsRatingServer;

import com.pelsavio.standin.StandInBackEnd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start the app"): runs the app under Robolectric as a phone would. The Application
 * comes from the manifest, the manifest's launcher activity opens, then the steps in the system property "steps"
 * run, separated by ";" (README lists them). After each step it prints what a person would see and writes a
 * screenshot to target/start/step-N.png. The app's services run (HostShadows), its servers are the stand-in back
 * end (stubs/), on this machine, set through the "ServiceConfig" setting. Not run by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {HostShadows.Services.class, HostShadows.Dialogs.class})
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private int step;
    private int notificationsSeen;
    private StandInBackEnd backEnd;
    private final Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

    @After
    public void stopBackEnd() {
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backEnd = StandInBackEnd.start(0);
        backEnd.route(WrsRatingServer.PATH, new WrsRatingServer(new FileInputStream("stubs/backend/wrs-ratings.txt")));
        backEnd.route("/", new WifiProbeHandler());
        app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit().putString("BaseUrl", backEnd.baseUrl()).commit();
        try {
            // the servers' addresses are read from the setting when the app starts: read them again
            Class.forName("com.pelsavio.tmmssuite.service.ServiceConfig").getMethod("initString", Context.class).invoke(null, app);
        } catch (ClassNotFoundException e) {
            System.out.println("(the app's service layer is not in the build)");
        }
        System.out.println("back end: " + backEnd.baseUrl());
        System.out.println("Application: " + app.getClass().getName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (!launchers.isEmpty()) {
            main.setClassName(app, launchers.get(0).activityInfo.name);
            try {
                open(main);
            } catch (ClassNotFoundException e) {
                System.out.println("(the launcher " + e.getMessage() + " is not in the build)");
            }
        }
        report("launch");
        for (String raw : System.getProperty("steps", "").split(";")) {
            String line = raw.trim();
            if (!line.isEmpty()) {
                run(line);
                report(line);
            }
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "open":
                Intent intent = new Intent().setClassName(app, arg);
                String[] extras = line.split("\\s+");
                for (int i = 2; i < extras.length; i++) {
                    String[] pair = extras[i].split("=", 2);
                    if (pair[1].matches("-?\\d+")) {
                        intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                    } else if (pair[1].equals("true") || pair[1].equals("false")) {
                        intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
                    } else {
                        intent.putExtra(pair[0], pair[1]);
                    }
                }
                open(intent);
                break;
            case "tap":
            case "longpress":
                View view = find(arg, line.substring(words[0].length()).trim());
                if (view == null) {
                    System.out.println("!! no view " + line.substring(words[0].length()).trim());
                } else if (!touch(view, words[0].equals("tap") ? 50 : ViewConfiguration.getLongPressTimeout() + 100)) {
                    System.out.println("!! " + arg + " takes no touch");
                }
                break;
            case "type":
                View field = find(arg, arg);
                if (field instanceof EditText) {
                    ((EditText) field).setText(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("!! no field " + arg);
                }
                break;
            case "back":
                Dialog shown = ShadowDialog.getLatestDialog();
                if (shown != null && shown.isShowing()) {
                    shown.onBackPressed();
                } else if (!stack.isEmpty()) {
                    stack.peek().get().onBackPressed();
                }
                break;
            case "menu":
                if (!stack.isEmpty()) {
                    int id = app.getResources().getIdentifier(arg, "id", app.getPackageName());
                    shadowOf(stack.peek().get()).clickMenuItem(id);
                }
                break;
            case "broadcast":
                app.sendBroadcast(new Intent(arg));
                break;
            case "service":
                app.startService(new Intent().setClassName(app, arg));
                break;
            case "wait":
                // as a phone's display does, the screen is drawn every frame (animations advance in onDraw)
                for (long passed = 0; passed < Long.parseLong(arg); passed += 16) {
                    ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                    if (!stack.isEmpty()) {
                        View decor = stack.peek().get().getWindow().getDecorView();
                        decor.draw(new Canvas(frame));
                    }
                    settle();
                }
                break;
            default:
                System.out.println("!! unknown step " + line);
        }
        settle();
    }

    /** A finger on the view's centre: down, held for the given time, up; false when nothing took the touch. */
    private static boolean touch(View view, long millis) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        boolean taken = view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lists click once the pressed state has shown
        return taken;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Runs the main looper, follows the activities the app started and drops those that finished. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent() != null ? next.getComponent() : next.resolveActivity(app.getPackageManager());
            System.out.println("started activity: " + (component != null ? component.getClassName() : next));
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                next.setComponent(component);
                open(next);
            }
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started service: " + (service.getComponent() != null ? service.getComponent().getClassName() : service));
        }
        if (HostShadows.stopped()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
    }

    private View find(String idName, String text) {
        if (stack.isEmpty()) {
            return null;
        }
        Activity activity = stack.peek().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View found = id != 0 ? root.findViewById(id) : null;
        // as a finger does, a list is scrolled down until the row shows
        for (View list = list(root); found == null && (found = findText(root, text)) == null && list != null
                && list.canScrollVertically(1); shadowOf(Looper.getMainLooper()).idle()) {
            if (list instanceof AbsListView) {
                ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            } else {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        return found;
    }

    /** The first list (ListView, RecyclerView ...) shown under view, or null. */
    private static View list(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AbsListView || view.getClass().getName().endsWith("RecyclerView")) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            View clickable = view;
            // up to what takes the tap: a clickable view, or a list's row
            while (!clickable.isClickable() && clickable.getParent() instanceof View && !(clickable.getParent() instanceof AdapterView)) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() || clickable.getParent() instanceof AdapterView ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void report(String what) throws Exception {
        step++;
        System.out.println("== step " + step + ": " + what);
        if (!stack.isEmpty()) {
            Activity activity = stack.peek().get();
            List<String> visible = new ArrayList<>();
            View decor = activity.getWindow().getDecorView();
            texts(decor, visible);
            System.out.println("activity: " + activity.getClass().getName() + " (title: " + activity.getTitle() + ")");
            System.out.println("texts: " + visible);
            screenshot(decor, new File("target/start/step-" + step + ".png"));
        }
        System.out.println("services running: " + HostShadows.runningServices());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> visible = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), visible);
            System.out.println("dialog: " + visible);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        for (int i = notificationsSeen; i < all.size(); i++) {
            Notification n = all.get(i);
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notificationsSeen = all.size();
    }

    private static void screenshot(View view, File file) throws Exception {
        int width = 1080, height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
