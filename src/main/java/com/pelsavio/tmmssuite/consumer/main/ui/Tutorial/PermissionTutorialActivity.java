/*
 * Runs a paged tutorial that explains how to grant a permission group and then opens the matching
 * system screen or dialog. Static start methods build an intent carrying a tutorial type and a bit
 * mask of required permissions; onCreate reads both, fetches the page sequence for the type from
 * TutorialRegistry, shows the first page's fragment, and creates a PermissionStep that sets the
 * title and knows which settings screen to open. Hosted fragments call goNextPage, and the back
 * key walks previous links before leaving. Each onResume tests every mask bit against current
 * grants and closes the activity once all are held; a permission dialog result or request code 100
 * also closes it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class PermissionTutorialActivity extends TrackedActivity{

    private PermissionStep stepHandler = null;
    private Button enableButton = null;
    private int tutorialType = 0;
    private TutorialPage currentPage = null;
    private int requiredPermission = 0;

    /**
     * Per-type strategy: showTitle sets the activity title and openSettings opens the system
     * screen; the base openSettings only marks the step handled, so every override calls super
     * before its own work.
     */
    abstract class PermissionStep {

        protected boolean handled = false;

        abstract void showTitle();

        void openSettings() {
            handled = true;
        }

        /**
         * Empty hooks that onResume and onRequestPermissionsResult call on the current step.
         */
        void onResumeStep() {

        }

        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        }
    }

    class DefaultStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_permission_title);
        }

        @Override
        public void openSettings() {
            // Requests runtime permissions through the system dialog; the answer arrives in
            // onRequestPermissionsResult, which closes the activity.
            super.openSettings();
            PermissionUtil.requestRequiredPermissions(PermissionTutorialActivity.this);
        }
    }

    class AccessibilityStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_accessibility_title);
        }

        @Override
        public void openSettings() {
            super.openSettings();
            PermissionUtil.openAccessibilitySettings(PermissionTutorialActivity.this);
        }
    }

    class UsageAccessStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_usage_access_title);
        }

        @Override
        public void openSettings() {
            super.openSettings();
            PermissionUtil.openUsageAccessSettings(PermissionTutorialActivity.this);
        }
    }

    class OverlayStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_permission_title);
        }

        @Override
        public void openSettings() {
            super.openSettings();
            PermissionUtil.openOverlaySettings(PermissionTutorialActivity.this);
        }
    }

    class NotificationStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_notification_access_title);
        }

        @Override
        public void openSettings() {
            super.openSettings();
            PermissionUtil.openNotificationAccessSettings(PermissionTutorialActivity.this);
        }
    }

    class CombinedStep extends PermissionStep {

        @Override
        public void showTitle() {
            setTitle(R.string.enable_permission_title);
        }

        @Override
        public void openSettings() {
            // Opens the same overlay settings screen as OverlayStep; the two types differ in the
            // page sequence TutorialRegistry returns for them.
            super.openSettings();
            PermissionUtil.openOverlaySettings(PermissionTutorialActivity.this);
        }
    }




    /**
     * Maps each TUTORIAL_TYPE constant to its step; any value without a branch here returns null.
     */
    private final PermissionStep createStep(int tutorialType) {
        if (tutorialType == TUTORIAL_TYPE_DEFAULT) {
            return new DefaultStep();
        } else if (tutorialType == TUTORIAL_TYPE_ACCESSIBILITY) {
            return new AccessibilityStep();
        } else if (tutorialType == TUTORIAL_TYPE_USAGE_ACCESS) {
            return new UsageAccessStep();
        } else if (tutorialType == TUTORIAL_TYPE_NOTIFICATION_ONLY) {
            return new NotificationStep();
        } else if (tutorialType == TUTORIAL_TYPE_DRAW_OVER_ON) {
            return new OverlayStep();
        } else if (tutorialType == TUTORIAL_TYPE_COMBINED) {
            return new CombinedStep();
        }
        return null;
    }

    /**
     * Values sent in the TUTORIAL_TYPE extra and passed to both TutorialRegistry.getSequence and
     * createStep.
     */
    public final static int TUTORIAL_TYPE_DEFAULT              = 0;
    public final static int TUTORIAL_TYPE_ACCESSIBILITY        = 1;
    public final static int TUTORIAL_TYPE_USAGE_ACCESS         = 2;
    public final static int TUTORIAL_TYPE_DRAW_OVER_ON         = 3;
    public final static int TUTORIAL_TYPE_COMBINED             = 4;
    public final static int TUTORIAL_TYPE_NOTIFICATION_ONLY    = 7;

    /**
     * Despite the method name, this starts the accessibility type with mask 16, which is 0x10, the
     * bit allPermissionsGranted checks against the accessibility service.
     */
    public static void startDefaultTutorial(Context ctx) {
        launchTutorial(ctx,
            PermissionTutorialActivity.TUTORIAL_TYPE_ACCESSIBILITY,
            16);
    }

    /**
     * The caller supplies the mask; with the default type, openSettings requests the runtime
     * permissions through a dialog.
     */
    public static void startTutorial(Context ctx, int permissionBits) {
        launchTutorial(ctx, PermissionTutorialActivity.TUTORIAL_TYPE_DEFAULT, permissionBits);
    }

    /**
     * The extra keys written here must match those read in onCreate, or the activity falls back to
     * type 0 and mask 0.
     */
    private static void launchTutorial(Context ctx, int type, int permisionBit) {
        Intent intent = new Intent(ctx, PermissionTutorialActivity.class);
        intent.putExtra("TUTORIAL_TYPE", type);
        intent.putExtra("REQUIRED_PERMISSION", permisionBit);
        ctx.startActivity(intent);
    }

    public static void startUsageAccessTutorial(Context ctx) {
        // 32 is 0x20, the usage access bit.
        launchTutorial(ctx,
            PermissionTutorialActivity.TUTORIAL_TYPE_USAGE_ACCESS,
            32);
    }

    /**
     * 64 is 0x40, the overlay bit.
     */
    public static void startOverlayTutorial(Context ctx) {
        launchTutorial(ctx,
                PermissionTutorialActivity.TUTORIAL_TYPE_DRAW_OVER_ON,
                64);
    }

    /**
     * 71 = 0x40 + 4 + 2 + 1: overlay plus fine location, external storage write and phone call.
     */
    public static void startFullTutorial(Context ctx) {
        launchTutorial(ctx,
            PermissionTutorialActivity.TUTORIAL_TYPE_COMBINED,
            71);
    }

    /**
     * Returns true only when a previous page with a fragment is shown; if that page has no
     * fragment, currentPage still moves back but false is returned, so onBackPressed leaves the
     * activity.
     */
    private boolean goPreviousPage() {
        if(currentPage != null && currentPage.previous != null) {
            currentPage = currentPage.previous;
            if(currentPage.fragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,
                            currentPage.fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Called by hosted fragments; on the last page, where next is null, nothing happens, and a
     * next page without a fragment becomes current without changing the screen.
     */
    public void goNextPage() {
        if(currentPage != null && currentPage.next != null) {
                currentPage = currentPage.next;
            if(currentPage.fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frag_container,
                        currentPage.fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            }
        }
    }

    public int getTutorialType() {
        return tutorialType;
    }

    // Every bit set in requiredPermission must be granted
    private boolean allPermissionsGranted() {
        // Bits not tested here are ignored. Example: mask 71 returns false at the first missing
        // grant, such as 0x40 while overlays are off; mask 0 passes every test and returns true.
        if ((requiredPermission & 0x10) != 0 &&
                !WTPService.isAccessibilityEnabled()) {
            return false;
        }
        if ((requiredPermission & 0x40) != 0 &&
                !PermissionUtil.canDrawOverlays(this)) {
            return false;
        }
        if ((requiredPermission & 0x20) != 0 &&
                !PermissionUtil.hasUsageAccess(this)) {
            return false;
        }
        if ((requiredPermission & 0x200) != 0 &&
                !PermissionUtil.hasNotificationAccess(this)) {
            return false;
        }
        if ((requiredPermission & 1) != 0 &&
                !PermissionUtil.hasPermission(this, Manifest.permission.CALL_PHONE)) {
            return false;
        }
        if ((requiredPermission & 2) != 0 &&
                !PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        if ((requiredPermission & 4) != 0 &&
                !PermissionUtil.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        if ((requiredPermission & 0x100) != 0 &&
                !PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        if(goPreviousPage()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_tutorial);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        enableButton = (Button)findViewById(R.id.go_to_enable);
        enableButton.setText(R.string.turn_on_now);
        Intent it = getIntent();
        // Without an intent the type stays default and the mask stays 0.
        if(it != null) {
            tutorialType = it.getIntExtra("TUTORIAL_TYPE",  TUTORIAL_TYPE_DEFAULT);
            requiredPermission = it.getIntExtra("REQUIRED_PERMISSION",  0);
        }
        TutorialPage[] pages = TutorialRegistry.getInstance()
                .getSequence(tutorialType);
        // Only element 0 is read; later pages are reached through each page's next and previous
        // links.
        if(pages != null && pages[0] != null) {
            currentPage = pages[0];
        }
        if(currentPage != null && currentPage.fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, currentPage.fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        // Created after the first fragment is committed; showTitle replaces the activity title for
        // this type.
        stepHandler = createStep(tutorialType);
        if (stepHandler != null) {
            stepHandler.showTitle();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity");
        super.onResume();
        // Runs on every return, including from the settings screen the step opened, so the
        // tutorial closes as soon as every mask bit is granted.
        if (allPermissionsGranted()) {
            finish();
        }

        stepHandler.onResumeStep();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result, granted or denied, ends the tutorial and clears the flag that onClick set.
        stepHandler.onPermissionResult(requestCode, permissions, grantResults);
        AppPrefs.setTmmsEnterSysSetting(false);
        finish();
    }

    /**
     * Handles the enable button by id; the AppPrefs flag is set before leaving for system settings
     * and cleared when a permission or activity result comes back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_enable:
                AppPrefs.setTmmsEnterSysSetting(true);
                stepHandler.openSettings();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 ends the tutorial and clears the settings flag; other codes leave
        // it open.
        if (100 == requestCode) {
            AppPrefs.setTmmsEnterSysSetting(false);
            finish();
        }
    }
}
