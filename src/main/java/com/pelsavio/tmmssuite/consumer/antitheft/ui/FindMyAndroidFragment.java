/*
 * Drives the find-my-device screen inside LostDeviceProtectionActivity: the find-my switch,
 * SIM-card lock, device name, lock message, remote wipe row and uninstall-protection switch.
 * onAttach stores the host, onCreateView looks up the widgets, onActivityCreated loads stored
 * settings and wires listeners, and every onResume re-gates the features on permissions and login,
 * re-checks uninstall protection and may show a first-visit tip. Turning the find-my switch or SIM
 * lock routes through PasswordCheckActivity until one check passes; onActivityResult then applies
 * or reverts the pending widget state by request code. State is shared through AppPrefs and the
 * static UninstallProtectionStatus, while two flags carry device-admin progress across dialog and
 * activity round trips.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.uninstallprotection.EnableAlertDialog;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionStatus;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.DeviceIdentity;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.PhoneInfoHelper;
import com.pelsavio.tmmssuite.util.RowCheckToggle;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.uicomponent.AlertDialog2;

public class FindMyAndroidFragment extends Fragment
{
    private static final String logTag = LogTags.makeTag(FindMyAndroidFragment.class);
    private TextView deviceNameText;
    /**
     * Set in onAttach; the permission refresh and the resume logic check it for null before using
     * it.
     */
    private LostDeviceProtectionActivity hostActivity = null;
    /**
     * Last applied find-my value, mirrored into AppPrefs; setFindMyEnabled compares against it so
     * the pref write and tracking event happen only on a real change, and a failed password check
     * restores the switch from it.
     */
    private boolean findMyEnabled = false;
    /**
     * Last applied SIM-lock value; compared in setSimCardLock and used to restore the checkbox
     * when the password check does not return 100.
     */
    private boolean simCardLockEnabled = false;
    private Switcher findMyAndroidSwitcher = null;
    private LinearLayout permTipBar = null;
    private ImageView tipCloseButton = null;
    private RelativeLayout switcherLayout = null;
    private TextView expireInDaysText = null;
    private ImageView arrowUpImage = null;
    private TextView antitheftPortalLink = null;
    private CheckBox simCardLockCheckBox = null;
    private LinearLayout simCardLockLayout = null;
    private TextView simCardLockDescText = null;
    private LinearLayout editDeviceNameLayout = null;
    private TextView lockMessageText = null;
    private Button editMessageButton = null;
    private LinearLayout editMessageLayout = null;
    private LinearLayout remoteWipeLayout = null;
    private FrameLayout contentLayout = null;
    private LinearLayout uninstallProtectionLayout = null;
    private Switcher uninstallProtectionSwitcher = null;
    /**
     * Becomes true once PasswordCheckActivity returns 100 for request 0 or 1 and stays true for
     * this instance, after which toggles apply without another check.
     */
    private boolean passwordVerified = false;

    private AlertDialog2.AlertDialogBuilder locateDialog = null;

    private RelativeLayout permAlertBar = null;
    /**
     * Set just before a failed password check reverts the switch and cleared again by
     * setFindMyEnabled.
     */
    private boolean awaitingFindMyResult = false;

    /**
     * Raised when the user turns uninstall protection on, or at start when the admin is inactive;
     * consumed when the admin is later seen active, which turns the feature on.
     */
    private boolean adminActivationPending = false;
    /**
     * Admin state seen on the previous check, so updateAfterAdminChanged can tell a change from
     * inactive to active apart from a steady state.
     */
    private boolean deviceAdminActivated = false;

    /**
     * Created with the fragment, so posted runnables run on that thread; used for the 500 ms
     * recheck after resume.
     */
    private Handler handler = new Handler();

    /**
     * When true, the overlay permission counts as granted in both uninstall-protection permission
     * checks.
     */
    private boolean legacyDevice = false;

    NetworkJobManager networkJobManager;
    /**
     * Records that the first-visit tip was shown by this instance, so onDestroy can clear the
     * first-visit pref.
     */
    private boolean tipShown = false;


    /**
     * Gates the screen on the permission flags from the host: missing permissions force the switch
     * off and show an alert bar leading to the permissions page. Features are unlocked only when
     * permissions are present and the locate pref is on; otherwise wipe, lock, scream and SIM
     * watch are cleared in AppPrefs, rows are disabled and a mask drawable covers the content.
     * Because onResume calls this, the prefs are brought back in line with the UI on every return
     * to the screen.
     */
    private void refreshPermissionUi(int missedPerms) {
        if (hostActivity != null) {
            // set alert bar status
            boolean needAlert = false;
            if (!hostActivity.hasRequiredPermissions(missedPerms)) {
                needAlert = true;
                // Only the widget is unchecked here; the locate pref is left as stored, and the
                // feature block below is skipped because the same check fails.
                findMyAndroidSwitcher.setChecked(false);
            }
            if (needAlert) {
                permAlertBar.setVisibility(View.VISIBLE);
                ((TextView) permAlertBar.findViewById(R.id.alert_msg)).setText(R.string.perm_alert_msg_ldp);
                permAlertBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPermissionsPage();
                    }
                });
            } else {
                permAlertBar.setVisibility(View.GONE);
            }

            if (hostActivity.hasRequiredPermissions(missedPerms) && AppPrefs.isLocate()) {
                // Set features available
                AppPrefs.init(AntiSpamEnv.getContext());
                AppPrefs.setCanWipe(true);
                AppPrefs.setCanLock(true);
                AppPrefs.setScream(true);
                // The checkbox takes the stored SIM-watch value and the branch below writes the
                // same value back, so the description text always matches the checkbox.
                simCardLockCheckBox.setChecked(AppPrefs.shouldUseSimWatch());

                simCardLockCheckBox.setClickable(true);
                simCardLockCheckBox.setEnabled(true);
                simCardLockLayout.setClickable(true);
                simCardLockLayout.setEnabled(true);
                if (simCardLockCheckBox.isChecked()) {
                    AppPrefs.setSimWatch(true);
                    simCardLockDescText.setText(R.string.sim_monitor_hint);
                } else {
                    AppPrefs.setSimWatch(false);
                    simCardLockDescText.setText(R.string.disabled);
                }

                editDeviceNameLayout.setClickable(true);
                editDeviceNameLayout.setEnabled(true);

                editMessageButton.setEnabled(true);
                editMessageButton.setClickable(true);

                editMessageLayout.setEnabled(true);
                editMessageLayout.setClickable(true);

                remoteWipeLayout.setEnabled(true);

                // Removing the foreground lifts the disabled mask set in the else branch.
                contentLayout.setForeground(null);

                contentLayout.setEnabled(true);
                uninstallProtectionSwitcher.setChangeStatus(true);
            } else {
                // clear features available
                AppPrefs.setCanWipe(false);
                AppPrefs.setCanLock(false);
                AppPrefs.setScream(false);
                AppPrefs.setSimWatch(false);
                // Resetting the mirror means a later setSimCardLock(true) counts as a change and
                // reruns the IMSI capture.
                simCardLockEnabled = false;
                simCardLockCheckBox.setChecked(false);

                simCardLockCheckBox.setClickable(false);
                simCardLockCheckBox.setEnabled(false);
                simCardLockLayout.setClickable(false);
                simCardLockLayout.setEnabled(false);
                simCardLockDescText.setText(R.string.disabled);

                editDeviceNameLayout.setClickable(false);
                editDeviceNameLayout.setEnabled(false);

                editMessageButton.setEnabled(false);
                editMessageButton.setClickable(false);

                editMessageLayout.setEnabled(false);
                editMessageLayout.setClickable(false);

                remoteWipeLayout.setEnabled(false);

                contentLayout.setForeground(getResources().getDrawable(R.drawable.img_disable_mask));

                contentLayout.setEnabled(false);
                uninstallProtectionSwitcher.setChangeStatus(false);
            }
        }
    }

    /**
     * Unchecks the given switch first, so it shows off until admin activation succeeds; the
     * dialog's single button dismisses it and drops the pending activation flag. Called from
     * onActivityCreated when the admin is inactive.
     */
    private void showDeviceAdminDialog(
            final Context context, final Switcher switcher) {
        switcher.setChecked(false);
        new AlertDialog2.AlertDialogBuilder(context)
                .setTitle(R.string.device_admin_title)
                .setMessage(R.string.device_admin_content)
                .setNegativeButton(R.string.permission_device_admin_hint,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                adminActivationPending = false;
                            }
                        })
                .create().show();
    }

    /**
     * Always moves the checkbox to the given state, but writes the pref and text only when the
     * state differs from the mirror. When turning on, it compares the stored SIM IMSI with the
     * current subscriber id and saves the identity on a difference: stored null and current "x"
     * counts as changed, both null does not, and stored "a" with current null counts as changed
     * because equals(null) is false.
     */
    private void setSimCardLock(boolean state) {

        simCardLockCheckBox.setChecked(state);
        if (simCardLockEnabled != state) {
            simCardLockEnabled = state;
            AppPrefs.setSimWatch(simCardLockEnabled);
            simCardLockDescText.setText(simCardLockEnabled ? R.string.sim_monitor_hint : R.string.disabled);

            Context context = getActivity().getApplicationContext();
            if (simCardLockEnabled) {
                AppPrefs.init(context);
                String simImsi = AppPrefs.getSimImsi();
                String deviceImsi = DeviceIdentity.getSubscriberId(context);

                boolean imsiChanged = false;

                if (simImsi == null) {
                    imsiChanged = deviceImsi != null;
                } else {
                    imsiChanged = !simImsi.equals(deviceImsi);
                }

                if (imsiChanged) {
                    DeviceIdentity.saveIdentity(context, false, deviceImsi);
                }
            }
        }
    }

    /**
     * Status 2 is what lets the next checkUninstallProtection on resume, once both permissions are
     * present, go straight on to admin activation.
     */
    private void requestMissingPermissions(boolean isAlertWindow, boolean isUsageAccess) {
        UninstallProtectionStatus.setStatus(2);
        launchPermissionGuide(isAlertWindow, isUsageAccess);
    }

    /**
     * Used both to apply a new value and to revert after a failed check; the switch is always set,
     * while the pref and the tracking event follow only a real change.
     */
    private void setFindMyEnabled(boolean state) {
        findMyAndroidSwitcher.setChecked(state);
        if (awaitingFindMyResult) {
            awaitingFindMyResult = false;
        }

        if (findMyEnabled != state) {
            findMyEnabled = state;
            AppPrefs.setLocate(findMyEnabled);

            EventTracker.reportLdpSwitch(getContext(), state ? "on" : "off");
        }
    }

    /**
     * Picks the guide by which permission is missing: usage access present and overlay missing
     * opens the overlay tutorial, overlay present and usage access missing opens the usage-access
     * tutorial, and both missing opens the general permission dialog. The shown callers only reach
     * here when at least one is false.
     */
    private void launchPermissionGuide(boolean isAlertWindow, boolean isUsageAccess) {
        if (!isAlertWindow && isUsageAccess) {
            PermissionTutorialActivity.startOverlayTutorial(getActivity());
        } else if (!isUsageAccess && isAlertWindow) {
            PermissionTutorialActivity.startUsageAccessTutorial(getActivity());
        } else {
            startActivity(new Intent(getActivity(), PermissionAlertDialog.class));
        }
    }

    /**
     * Runs before bindListeners in onActivityCreated, so the widgets receive their stored values
     * before any listener is attached.
     */
    private void loadSettings() {
        findMyEnabled = AppPrefs.isLocate();
        simCardLockEnabled = AppPrefs.shouldUseSimWatch();

        findMyAndroidSwitcher.setChecked(findMyEnabled);
        simCardLockDescText.setText(simCardLockEnabled
                ? R.string.sim_monitor_hint
                : R.string.disabled);
        simCardLockCheckBox.setChecked(simCardLockEnabled);

        refreshDeviceName();

        ActivityUtil.setUnderlinedText(antitheftPortalLink,
                getResources().getString(R.string.ldp_link));
    }

    /**
     * The arrow and tip bar can only be placed after layout, because view offsets are zero before
     * it, so the work happens in a one-shot global layout listener that removes itself. The arrow
     * x is the switcher layout left plus the switch left plus half the controller width; for 16,
     * 200 and 80 that gives 256, and a 24-pixel-wide arrow is placed at 244. The bar y stacks the
     * alert bar top when shown, the switcher layout top and the switch bottom, so the bar sits
     * just under the switch.
     */
    private void showFirstEnterTip() {
        expireInDaysText.setText(R.string.feature_first_enter_hint);
        try {
            ViewTreeObserver treeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
            if (treeObserver != null && treeObserver.isAlive()) {
                treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int arrowX = 0;
                        int arrowY = 0;
                        if (permAlertBar.isShown()) {
                            arrowY += permAlertBar.getTop();
                        }
                        if (switcherLayout != null) {
                            arrowX += switcherLayout.getLeft();
                            arrowY += switcherLayout.getTop();
                        }
                        if (findMyAndroidSwitcher != null) {
                            arrowX += findMyAndroidSwitcher.getLeft() + findMyAndroidSwitcher.getControllerWidth() / 2;
                            arrowY += findMyAndroidSwitcher.getTop() + findMyAndroidSwitcher.getHeight();
                        }
                        if (arrowUpImage != null) {
                            arrowUpImage.setX(arrowX - arrowUpImage.getWidth() / 2);
                        }
                        if (permTipBar != null) {
                            permTipBar.setY(arrowY);
                        }
                        if (treeObserver.isAlive()) {
                            treeObserver.removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void bindListeners() {

        // Only the switcher inside this row reacts to input.
        uninstallProtectionLayout.setClickable(false);

        editDeviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 2; a result code of 200 refreshes the device name whatever the request
                // code.
                startActivityForResult(new Intent(getActivity(), EditDeviceNameActivity.class),
                        2);
            }
        });

        // Branches in order: turning on without permissions opens the permissions page (request
        // 3); not logged in starts tracking, stores locate as on and asks the host for
        // credentials; turning off while premium antitheft is active asks for confirmation;
        // without a verified password it opens the check (request 0); otherwise the switch state
        // is applied and the gating refreshed.
        findMyAndroidSwitcher.setOnToggleListener(new Switcher.OnToggleListener() {
            @Override
            public void onToggle(View view, boolean on) {
                int permFlags = hostActivity.getPermissionFlags();

                if (!hostActivity.hasRequiredPermissions(permFlags) && on == true) {
                    openPermissionsPage();
                } else {

                    if (!NetworkJobManager.getInstance(hostActivity).isLogin()) {
                        TrackingIdHolder.startTracking(hostActivity, "fromLDP");
                        AppPrefs.setLocate(true);
                        hostActivity.queryCredentials();
                        return;
                    } else {
                        if (LostDeviceUtils.isPremiumAntitheftActive() == true && on == false) {
                            buildLocateDialog().show();
                            return;
                        } else if (!passwordVerified) {
                            Intent intent = new Intent(getActivity(), PasswordCheckActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            setFindMyEnabled(findMyAndroidSwitcher.isChecked());
                            if (hostActivity != null) {
                                refreshPermissionUi(hostActivity.getPermissionFlags());
                            }
                        }
                    }
                }

                // Reached after the permission-page, password and direct branches; the login and
                // confirmation branches return before it, leaving the tip as it was.
                if (on) {
                    permTipBar.setVisibility(View.GONE);
                }
            }
        });

        tipCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permTipBar.setVisibility(View.GONE);
                // Clearing the first-visit pref keeps onResume from showing the tip again.
                AppPrefs.setFindMyAndroidFirstEnter(false);
            }
        });

        antitheftPortalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlProvider.openUrl(getActivity(), "LDP");
            }
        });

        View.OnClickListener lockMsgListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditLockMessage.class);
                getActivity().startActivity(intent);
            }
        };

        editMessageLayout.setOnClickListener(lockMsgListener);
        editMessageButton.setOnClickListener(lockMsgListener);

        // A click on the row does not touch the checkbox, so the row branch flips it by hand; a
        // click on the checkbox has already flipped it. The new state is applied only after a
        // password check (request 1), and onActivityResult restores the mirror value if that check
        // does not return 100.
        View.OnClickListener simCardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_sim_lock) {
                    simCardLockCheckBox.setChecked(!simCardLockCheckBox.isChecked());
                }
                if (!passwordVerified) {
                    Intent intent = new Intent(getActivity(), PasswordCheckActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    setSimCardLock(simCardLockCheckBox.isChecked());
                }
            }
        };

        // The same listener serves the row and the checkbox, and the id test above tells them
        // apart.
        new RowCheckToggle(simCardLockLayout, simCardLockCheckBox).setRowClickListener(simCardListener);
        simCardLockCheckBox.setOnClickListener(simCardListener);

        // Turning on marks the activation as pending, starts the permission and admin flow and
        // opens the enable notice; turning off clears the pending flag and deactivates.
        uninstallProtectionSwitcher.setOnToggleListener(new Switcher.OnToggleListener() {
            @Override
            public void onToggle(View view, boolean on) {
                AppPrefs.setIsFirstUseUninstallProtection(false);
                Logger.debug(logTag, "press status to:"+on);
                if (on) {
                    adminActivationPending = true;
                    startUninstallProtection();
                    Intent intent = new Intent(getActivity(), EnableAlertDialog.class);
                    startActivity(intent);
                } else {
                    adminActivationPending = false;
                    deactivateUninstallProtection();
                }
            }
        });
    }


    /**
     * Runs on every resume. Status 1 is reset to 0 and then leads to admin activation or the
     * permission guide, without refreshing the switch. Any other status is handled first (2 may
     * start activation and return early, 4 turns the feature on if an activation is pending, 5
     * turns it off), then the switch is refreshed now and again after 500 ms, when the admin state
     * may have settled.
     */
    private void checkUninstallProtection() {
        boolean isAlertWindow;
        // Same permission evaluation as startUninstallProtection, with legacy devices counted as
        // having the overlay permission.
        if (legacyDevice || PermissionUtil.canDrawOverlays(getActivity())) {
            isAlertWindow = true;
        } else {
            isAlertWindow = false;
        }

        boolean isUsageAccess = PermissionUtil.hasUsageAccess(getActivity());

        Logger.debug(logTag, "checkUninstallProtectionProcess isAlertWindow="+isAlertWindow
                            +", isUsageAccess="+isUsageAccess);
        if (1 == UninstallProtectionStatus.getStatus()) {
            Logger.debug(logTag, "back from login");
            UninstallProtectionStatus.setStatus(0);
            Logger.debug(logTag, "back from login then check permission");
            if (isAlertWindow && isUsageAccess) {
                if (!DeviceAdminHelper.isAdminActive(getActivity())) {
                    launchAdminActivation();
                }
            } else {
                requestMissingPermissions(isAlertWindow, isUsageAccess);
            }
        } else {
            int status = UninstallProtectionStatus.getStatus();
            Logger.debug(logTag, "status:"+status
                                +"isAlertWindow:"+isAlertWindow
                                +"isUsageAccess"+isUsageAccess);
            if (status == 2) {
                if (isAlertWindow && isUsageAccess) {
                    if (!DeviceAdminHelper.isAdminActive(getActivity())) {
                        launchAdminActivation();
                        return;
                    }
                }
            } else if (status == 4) {
                if (adminActivationPending) {
                    if (!AppPrefs.isUpFeatureEnabled()) {
                        AppPrefs.setUpFeatureEnabled(true);
                        adminActivationPending = false;
                    }
                }
            } else if (status == 5) {
                if (AppPrefs.isUpFeatureEnabled()) {
                    AppPrefs.setUpFeatureEnabled(false);
                }
            }
            Logger.debug(logTag, "post delay to check admin");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !isDetached()) {
                        updateAfterAdminChanged();
                        refreshUninstallSwitch();
                    }
                }
            }, 500L);

            refreshUninstallSwitch();
        }
    }

    /**
     * Maps the value from computeStatus onto the switch: only 2 checks it, 0, 1 and 3 uncheck it,
     * and any other value leaves it as it is.
     */
    private void refreshUninstallSwitch() {
        if (getActivity() == null) {
            return;
        }
        int status = UninstallProtectionStatus.computeStatus(getActivity(), false);
        Logger.debug(logTag, "refreshUI status:"+status);
        switch (status) {
            case 0:
                uninstallProtectionSwitcher.setChecked(false);
                break;
            case 1:
                uninstallProtectionSwitcher.setChecked(false);
                break;
            case 2:
                uninstallProtectionSwitcher.setChecked(true);
                break;
            case 3:
                uninstallProtectionSwitcher.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing the remembered admin state makes the next updateAfterAdminChanged treat an active
     * admin as newly seen.
     */
    private void deactivateUninstallProtection() {
        Logger.debug(logTag, "deactiveUninstallProtetcion");
        UninstallProtectionStatus.setStatus(5);
        AppPrefs.setUpFeatureEnabled(false);
        deviceAdminActivated = false;
    }

    /**
     * Compares the remembered admin state with the live one and acts on each case: newly active,
     * newly inactive, or still active. getActivity() is checked first because this can run from
     * the delayed runnable.
     */
    private void updateAfterAdminChanged() {
        Logger.debug(logTag, "updateAfterAdminChanged,mDeviceAdminActivated:"+deviceAdminActivated);
        if (getActivity() == null) {
            return;
        }
        // On the change from inactive to active with an activation pending, the feature is enabled
        // and status is set to 4. The protection-on notice appears only when the feature was not
        // already on.
        if (!deviceAdminActivated
                && DeviceAdminHelper.isAdminActive(getActivity())) {
            deviceAdminActivated = true;
            AppPrefs.init(getActivity().getApplicationContext());

            if (adminActivationPending) {
                if (!AppPrefs.isUpFeatureEnabled()) {
                    AppPrefs.setUpFeatureEnabled(true);
                    UninstallProtectionStatus.setStatus(4);
                    showRemoteWipeDialog();
                    adminActivationPending = false;
                }

            }

        } else if (deviceAdminActivated
                && !DeviceAdminHelper.isAdminActive(getActivity())) {
            // Only the remembered state changes; the feature pref and status are left as they are.
            deviceAdminActivated = false;
        } else if (deviceAdminActivated
                && DeviceAdminHelper.isAdminActive(getActivity())) {
            // While the admin stays active, a pending activation turns the feature on without
            // changing the status or showing the notice.
            AppPrefs.init(getActivity().getApplicationContext());
            if (adminActivationPending) {
                if (!AppPrefs.isUpFeatureEnabled()) {
                    AppPrefs.setUpFeatureEnabled(true);
                    adminActivationPending = false;
                }
            }
        }
    }

    /**
     * Shows the uninstall-protection-on notice with a single OK button that only dismisses it;
     * called only on the change from inactive to active.
     */
    private void showRemoteWipeDialog() {
        new AlertDialog2.AlertDialogBuilder(getActivity())
                .setTitle(R.string.uninstall_protection)
                .setMessage(R.string.uninstall_protection_on_desc)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * Builds the non-cancelable confirmation for turning find-my off while premium antitheft is
     * active. Cancel puts the switch back on; continue keeps it off and either opens the password
     * check (request 0) or applies off directly.
     */
    private AlertDialog2.AlertDialogBuilder buildLocateDialog() {
        if (locateDialog != null) {
            return locateDialog;
        }

        FragmentActivity activity = getActivity();

        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(activity);
        builder.setIcon(R.drawable.ic_launch);
        builder.setTitle(R.string.ldp_locate_dialog_titile);
        builder.setMessage(R.string.ldp_locate_dialog_text);
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                findMyAndroidSwitcher.setChecked(true);
            }
        });
        builder.setPositiveButton(R.string.continue_scan,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        findMyAndroidSwitcher.setChecked(false);
                        if (!passwordVerified) {
                            Intent intent = new Intent(getActivity(), PasswordCheckActivity.class);
                            startActivityForResult(intent, 0);
                        } else {
                            setFindMyEnabled(false);
                        }
                    }
                });

        return builder;
    }

    /**
     * A null or empty name leaves the current text in place. networkJobManager must already be
     * set, which onActivityCreated does before loadSettings.
     */
    private void refreshDeviceName() {
        String deviceName = networkJobManager.getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameText.setText(deviceName);
        }
    }

    /**
     * With both permissions and an active admin, sets status 4 and turns the feature on at once;
     * with an inactive admin it starts activation; with a permission missing it sets status 2 and
     * opens the matching guide.
     */
    private void startUninstallProtection() {

        boolean isAlertWindow;
        if (legacyDevice || PermissionUtil.canDrawOverlays(getActivity())) {
            isAlertWindow = true;
        } else {
            isAlertWindow = false;
        }

        boolean isUsageAccess = PermissionUtil.hasUsageAccess(getActivity());
        if (isAlertWindow && isUsageAccess) {
            if (!DeviceAdminHelper.isAdminActive(getActivity())) {
                launchAdminActivation();
            } else {
               UninstallProtectionStatus.setStatus(4);
               AppPrefs.setUpFeatureEnabled(true);
               Logger.debug(logTag, "startAdminActiveProcess:"+AppPrefs.isUpFeatureEnabled());
            }
        } else {
            requestMissingPermissions(isAlertWindow, isUsageAccess);
        }
    }

    /**
     * Sets status 3 before the host's device-admin dialog, which receives the uninstall switch.
     */
    private void launchAdminActivation() {
        Logger.debug(logTag, "startAdminActiveProcess");
        UninstallProtectionStatus.setStatus(3);
        LostDeviceProtectionActivity.showDeviceAdminDialog(getActivity(), uninstallProtectionSwitcher);

    }

    /**
     * Request 3; on return onActivityResult applies the switch's current state whatever the result
     * code.
     */
    public void openPermissionsPage() {
        Intent intent = new Intent(hostActivity, AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_ldp");
        startActivityForResult(intent, 3);
    }

    /**
     * networkJobManager is assigned before loadSettings because the device-name refresh inside it
     * reads it. The SIM-lock row is hidden on unsupported phone types and on one device model.
     * legacyDevice is set last here; it is read by checkUninstallProtection, which runs later in
     * onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        networkJobManager = NetworkJobManager.getInstance(getActivity());
        loadSettings();
        bindListeners();
        deviceAdminActivated = DeviceAdminHelper
                .isAdminActive(getActivity().getApplicationContext());
        if(!PhoneInfoHelper.isPhoneTypeSupported(getActivity()) || ActivityUtil.isDeviceModel("LGE", "Nexus 4")){
            simCardLockLayout.setVisibility(View.GONE);
        }
        if (!DeviceAdminHelper.isAdminActive(getActivity())) {
            adminActivationPending = true;
            showDeviceAdminDialog(getActivity(), uninstallProtectionSwitcher);
        }

        if (ActivityUtil.isLegacyDevice()) {
            legacyDevice = true;
        }
    }

    /**
     * Result 200 refreshes the device name. Result 100 marks the password as verified and applies
     * the pending switch (request 0) or checkbox (request 1). Any other result reverts them from
     * the mirrors: if the user turns the switch on and cancels the check, findMyEnabled is still
     * false, so the switch is unchecked and no pref is written. Request 3 applies the switch
     * before these branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (100 == resultCode
                && requestCode == 1) {
            deactivateUninstallProtection();
        }
        if(requestCode == 3){
            setFindMyEnabled(findMyAndroidSwitcher.isChecked());
        }
        if (200 == resultCode) {
            refreshDeviceName();
        } else if (100 == resultCode) {
            switch (requestCode) {
                case 0:
                    passwordVerified = true;
                    setFindMyEnabled(findMyAndroidSwitcher.isChecked());
                    break;
                case 1:
                    passwordVerified = true;
                    setSimCardLock(simCardLockCheckBox.isChecked());
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case 0:
                    awaitingFindMyResult = true;
                    setFindMyEnabled(findMyEnabled);
                    break;
                case 1:
                    setSimCardLock(simCardLockEnabled);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The host must be LostDeviceProtectionActivity; any other activity makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        hostActivity = (LostDeviceProtectionActivity) activity;
    }

    /**
     * Inflates the layout and caches the widgets the other methods use without null checks; the
     * description text and down arrow are hidden for this screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ldp_find_my_android, container, false);
        findMyAndroidSwitcher = (Switcher)view.findViewById(R.id.switcher_find_my_android);
        switcherLayout = (RelativeLayout) view.findViewById(R.id.layout_switcher);
        permTipBar = (LinearLayout)view.findViewById(R.id.perm_tip_bar);
        tipCloseButton = (ImageView) view.findViewById(R.id.tip_close);
        expireInDaysText = (TextView) view.findViewById(R.id.tv_expire_in_days);
        arrowUpImage = (ImageView) view.findViewById(R.id.img_arrow_up);
        view.findViewById(R.id.tv_desc).setVisibility(View.GONE);
        view.findViewById(R.id.img_arrow_down).setVisibility(View.GONE);

        permAlertBar = (RelativeLayout) view.findViewById(R.id.perm_alert_bar);
        antitheftPortalLink = (TextView) view.findViewById(R.id.antitheft_portal_link);
        simCardLockLayout = (LinearLayout) view.findViewById(R.id.ll_sim_lock);
        simCardLockDescText = (TextView) view.findViewById(R.id.tv_sim_card_lock_desc);
        simCardLockCheckBox = (CheckBox) view.findViewById(R.id.cb_sim_card_lock);
        editDeviceNameLayout = (LinearLayout) view.findViewById(R.id.ll_edit_device_name);
        lockMessageText = (TextView) view.findViewById(R.id.tv_lock_message);
        editMessageButton = (Button) view.findViewById(R.id.btn_edit_message);
        editMessageLayout = (LinearLayout) view.findViewById(R.id.ly_edit_message);
        deviceNameText = (TextView) view.findViewById(R.id.tv_device_name_desc);
        remoteWipeLayout = (LinearLayout) view.findViewById(R.id.ll_remote_wipe);
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_content);
        uninstallProtectionLayout = (LinearLayout) view.findViewById(R.id.rl_uninstall_protection);
        uninstallProtectionSwitcher = (Switcher) view.findViewById(R.id.up_switcher);

        return view;
    }

    /**
     * The first-visit pref is cleared only when this instance actually showed the tip.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipShown) {
            AppPrefs.setFindMyAndroidFirstEnter(false);
        }
    }

    /**
     * Reloads the lock message, since EditLockMessage is started without a result. When logged
     * out, the switch and the locate pref are forced off before the permission gating runs, so the
     * features stay masked.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "on Resume");
        lockMessageText.setText(AppPrefs.getMessage());

        if (!NetworkJobManager.getInstance(hostActivity).isLogin()) {
            findMyAndroidSwitcher.setChecked(false);
            AppPrefs.setLocate(false);
        }

        if (hostActivity != null) {
            refreshPermissionUi(hostActivity.getPermissionFlags());
        }
        checkUninstallProtection();
        // The tip needs all of these: a host, required permissions, a login, the first-visit pref
        // still set and the switch off; otherwise the bar is hidden.
        if (hostActivity != null
                && hostActivity.hasRequiredPermissions(hostActivity.getPermissionFlags())
                && NetworkJobManager.getInstance(hostActivity).isLogin()
                && AppPrefs.isFindMyAndroidFirstEnter()
                && !findMyAndroidSwitcher.isChecked()) {
            permTipBar.setVisibility(View.VISIBLE);
            showFirstEnterTip();
            tipShown = true;
        } else {
            permTipBar.setVisibility(View.GONE);
        }
    }
}
