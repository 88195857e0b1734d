/*
 * Drives the Content Shield on/off panel. Taps on the on label, the off label or the protection
 * icon go through setProtection, which writes the setting and then either redraws the panel at
 * once or runs a chain of animations. Turning on runs a looping loading animation and a controller
 * animation together. The last repeat of the loading animation starts a fade-in; the fade-in's
 * start may start the VPN, and its end clears protectionAnimating and redraws. Turning off runs
 * only the controller animation, whose end redraws and may stop the VPN. The owner must call
 * onResume on each resume and call onDestroy last.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;

/**
 * This class implements the UI interactions of Content Shield panel. Two animations are used in turning on/off Content
 * Shield. It listens on the VPN state change broadcast and update the Content Shield panel UI when the VPN state
 * changed.
 */
public class ContentShieldPanel {
    private static final String LOG_TAG = LogTags.makeTag(ContentShieldPanel.class);

    /**
     * Owning screen: every view lookup, resource, receiver registration and VPN call goes through
     * it, and onDestroy sets it to null.
     */
    private Activity activity;
    private WtpSettings protectionSettings;

    private TextView textOn;
    private TextView textOff;
    private TextView textStatus;
    private ImageView protectionImage;
    private ImageView controllerImage;
    private ImageView csOnImage;
    private ImageView csOffImage;
    private ImageView spinImage;
    private RelativeLayout permAlertBar;
    /**
     * True from the start of the turn-on animation until the fade-in ends. While it is set,
     * non-animated redraws are skipped so they don't overwrite the animated views. Turning off
     * never sets it.
     */
    private boolean protectionAnimating = false;

    /**
     * The view lookups need the activity's content view to already hold these ids. The receiver
     * registered here stays live until onDestroy.
     */
    public ContentShieldPanel(Activity activity) {
        this.activity = activity;
        protectionSettings = WtpSettings.getInstance();
        findViews();
        registerVpnReceiver();
    }

    /**
     * With animate set, this only picks the turn-on or turn-off animation from the current Content
     * Shield state and leaves the redraw to the animation listeners. Otherwise it redraws every
     * status view straight from that state, unless an animation is running.
     */
    private void updateStatus(boolean animate) {
        boolean turnOn = ContentShield.isContentShieldActive();

        if (animate) {
            if (turnOn) {
                startTurningOnAnim();
            } else {
                startTurningOffAnim();
            }
            return;
        }

        // skip update status if we're animating
        if (protectionAnimating) {
            return;
        }
        Logger.info(LOG_TAG, "updateStatus");

        textStatus.setTextColor(getResources().getColor(turnOn ? R.color.green_9 : R.color.gray_9));
        textStatus.setText(turnOn ? R.string.protection_on : R.string.protection_off);

        textOn.setTextColor(getResources().getColor(turnOn ? R.color.green_9 : R.color.gray_9));

        spinImage.setImageResource(turnOn ? R.drawable.btn_spin_on : R.drawable.btn_spin_off);

        controllerImage.setAnimation(null);
        controllerImage.setImageResource(
                turnOn ? R.drawable.btn_spin_controller_on : R.drawable.btn_spin_controller_off);
        protectionImage.setImageResource(
                turnOn ? R.drawable.ico_protection_on : R.drawable.ico_protection_off);
        csOffImage.setImageResource(
                turnOn ? R.drawable.img_cs_off_normal : R.drawable.img_cs_off_normal_focus);
        // The on image has three looks while active: VPN on; VPN off with at least one supported
        // app; VPN off with no supported apps. When inactive it always shows the plain on image.
        if (turnOn) {
            if (!VpnUtil.isVpnOn()) {
                if (VpnUtil.getSupportedApps(getActivity()).size() > 0) {
                    csOnImage.setImageResource(R.drawable.img_cs_vpn_off);
                } else {
                    csOnImage.setImageResource(R.drawable.img_cs_on_normal_focus);
                }
            } else {
                csOnImage.setImageResource(R.drawable.img_cs_vpn_on);
            }
        } else {
            csOnImage.setImageResource(R.drawable.img_cs_on_normal);
        }
    }

    private Activity getActivity() {
        return activity;
    }

    private Resources getResources() {
        return activity.getResources();
    }

    private void findViews() {
        textOn = (TextView) getActivity().findViewById(R.id.tv_on);
        textOff = (TextView) getActivity().findViewById(R.id.tv_off);
        textStatus = (TextView) getActivity().findViewById(R.id.tv_status);
        spinImage = (ImageView) getActivity().findViewById(R.id.img_spin);
        controllerImage = (ImageView) getActivity().findViewById(R.id.img_controller);
        protectionImage = (ImageView) getActivity().findViewById(R.id.img_protection);
        csOffImage = (ImageView) getActivity().findViewById(R.id.img_cs_off);
        csOnImage = (ImageView) getActivity().findViewById(R.id.img_cs_on);
        permAlertBar = (RelativeLayout) getActivity().findViewById(R.id.perm_alert_bar);

        textOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing only when Content Shield is active and the VPN is on. When active
                // with the VPN off, it still calls setProtection(true), which then just starts the
                // VPN.
                if (!(ContentShield.isContentShieldActive() &&
                        VpnUtil.isVpnOn())) {
                    setProtection(true);
                }
            }
        });
        protectionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles, so a tap while active turns protection off.
                setProtection(!ContentShield.isContentShieldActive());
            }
        });
        textOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContentShield.isContentShieldActive()) {
                    setProtection(false);
                }
            }
        });

        initAnimations();
    }

    private void initAnimations() {
        // Shared by the turn-on and turn-off controller animations, so its end handler branches on
        // the live state rather than on which animation ran.
        Animation.AnimationListener listenerTurning = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.verbose(LOG_TAG, "mAnimTurning start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controllerImage.setAnimation(null);

                Logger.verbose(LOG_TAG, "mAnimTurning end");

                // After turning on, only the controller image is fixed here. The full redraw waits
                // for the fade-in end, because updateStatus(false) would be skipped while
                // protectionAnimating is still set.
                if (ContentShield.isContentShieldActive()) {
                    controllerImage.setImageResource(ContentShield.isContentShieldActive() ?
                            R.drawable.btn_spin_controller_on : R.drawable.btn_spin_controller_off);
                } else {
                    updateStatus(false);
                    // Every turn-off in setProtection sets pendingVpnConnect, so a turn-off
                    // normally stops the VPN once this animation finishes.
                    if (pendingVpnConnect) {
                        pendingVpnConnect = false;
                        VpnUtil.stopVpn(getActivity());
                    }
                }
            }
        };
        turningOnAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cs_controller_turning_on);
        turningOffAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cs_controller_turning_off);
        turningOnAnim.setAnimationListener(listenerTurning);
        turningOffAnim.setAnimationListener(listenerTurning);

        alphaInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cs_alpha_in);
        alphaInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger.verbose(LOG_TAG, "mAnimProtection start");
                protectionImage.setImageResource(R.drawable.ico_protection_on);
                // The VPN starts when the fade-in begins rather than in setProtection. The flag is
                // cleared first so the start happens once, and an empty filtered-app list starts
                // nothing.
                if (pendingVpnConnect) {
                    pendingVpnConnect = false;
                    // start VPN after turned on
                    if (protectionSettings.isVpnEnabled()) {
                        ArrayList<String> filteredApps = VpnUtil.getFilteredApps(getActivity());
                        if (filteredApps.size() > 0) {
                            VpnUtil.startVpn(getActivity(), filteredApps);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.verbose(LOG_TAG, "mAnimProtection end");
                // Must be cleared before the redraw, because updateStatus(false) returns early
                // while it is true.
                protectionAnimating = false;
                updateStatus(false);
            }
        });

        loadingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cs_loading);
        loadingAnim.setAnimationListener(new Animation.AnimationListener() {
            // Counts repeats of the current loading run and is reset when the run ends, so each
            // turn-on counts from zero.
            private int repeatCounter = 0;

            @Override
            public void onAnimationStart(Animation animation) {
                Logger.verbose(LOG_TAG, "mAnimLoading start");

                spinImage.setImageResource(R.drawable.btn_spin_on_loading);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                repeatCounter++;
                Logger.verbose(LOG_TAG, "mAnimLoading getRepeatCount: " + repeatCounter + "/" + animation.getRepeatCount());

                // Fires on the last repeat. With a repeat count of 3, callbacks arrive with the
                // counter at 1, 2 and 3, and the fade-in starts at 3. The fade-in, and through it
                // the reset of protectionAnimating, is reached only from here, so cs_loading must
                // repeat at least once.
                if (repeatCounter == animation.getRepeatCount()) {
                    protectionImage.startAnimation(alphaInAnim);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                repeatCounter = 0;
                Logger.verbose(LOG_TAG, "mAnimLoading end");

                spinImage.setImageResource(ContentShield.isContentShieldActive() ?
                        R.drawable.btn_spin_on : R.drawable.btn_spin_off);
            }
        });
    }

    private void startTurningOnAnim() {
        Logger.info(LOG_TAG, "startTurningOnAnim");
        // Set before the animations start, so a VPN broadcast or a resume that arrives
        // mid-animation cannot redraw over them.
        protectionAnimating = true;

        spinImage.startAnimation(loadingAnim);
        controllerImage.startAnimation(turningOnAnim);
    }

    private void startTurningOffAnim() {
        Logger.info(LOG_TAG, "startTurningOffAnim");
        controllerImage.startAnimation(turningOffAnim);
    }

    /**
     * A field initializer, so the receiver already exists when the constructor registers it.
     */
    private BroadcastReceiver vpnStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int currentVpnState = intent.getIntExtra("EXTRA_VPN_STATE", 0);
            int previousState = intent.getIntExtra("EXTRA_VPN_PREVIOUS_STATE", 0);
            VpnUtil.VpnStatus[] states = VpnUtil.VpnStatus.values();
            // Both extras index the VpnStatus values. A missing extra reads as 0, and any
            // out-of-range value drops the broadcast before the array is indexed.
            if (currentVpnState < 0 || currentVpnState >= states.length
                    || previousState < 0 || previousState >= states.length) {
                return;
            }
            Logger.debug(LOG_TAG, "onReceive: " + intent.getAction() +
                    ", State: " + states[previousState] + " --> " + states[currentVpnState]);
            // Do not refresh UI when transition is not complete
            if (!VpnUtil.isTransitioning()) {
                // Redraws and posts EV_VPN_CHANGED only after the VPN leaves its transition and
                // only while the screen is in the foreground. The cast requires the owning
                // activity to be a TrackedActivity.
                if (((TrackedActivity) getActivity()).isForeground()) {
                    updateStatus(false);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("EV_VPN_CHANGED"));
                }
            }
        }
    };
    /**
     * Set by setProtection and consumed once by an animation listener: at the fade-in start after
     * turning on (start the VPN), or at the controller end after turning off (stop the VPN).
     */
    private boolean pendingVpnConnect = false;
    private Animation turningOnAnim;
    private Animation turningOffAnim;
    private Animation loadingAnim;
    private Animation alphaInAnim;
    /**
     * Static, so it survives recreation of the panel. It is set when the permission screen is
     * launched and cleared once accessibility is found enabled.
     */
    private static boolean awaitingPermission = false;

    private void registerVpnReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_TMVPN_STATE_CHANGE");
        // Only broadcasts that carry the app's package name as a category match this filter.
        filter.addCategory(getActivity().getPackageName());
        getActivity().registerReceiver(vpnStateReceiver, filter);
    }

    private void unregisterVpnReceiver() {
        getActivity().unregisterReceiver(vpnStateReceiver);
    }

    private void updatePermissionBar() {
        boolean permGranted = WTPService.isAccessibilityEnabled();
        if (!permGranted){
            permAlertBar.setVisibility(View.VISIBLE);
            permAlertBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_content_shield");
                    getActivity().startActivity(intent);
                    awaitingPermission = true;
                }
            });

            // set the perm message
            TextView textPerm = (TextView) permAlertBar.findViewById(R.id.alert_msg);
            textPerm.setText(R.string.main_action_accessibility);
        } else {
            permAlertBar.setVisibility(View.GONE);
            awaitingPermission = false;
        }
    }

    public void onResume() {
        Logger.debug(LOG_TAG, "onResume");

        // Runs before updatePermissionBar clears awaitingPermission. On return from the permission
        // screen, this starts the VPN that the interrupted turn-on could not. Unlike
        // setProtection, it does not check whether the filtered-app list is empty.
        if (awaitingPermission) {
            if (ContentShield.isContentShieldActive() &&
                    protectionSettings.isVpnEnabled() && (!VpnUtil.isVpnConnected(getActivity()))) {
                ArrayList<String> filteredApps = VpnUtil.getFilteredApps(getActivity());
                VpnUtil.startVpn(getActivity(), filteredApps);
            }
        }

        updatePermissionBar();
        updateStatus(false);
    }

    public void setProtection(boolean enable) {
        boolean wasTurnedOn = ContentShield.isContentShieldActive();

        // Written before the permission check, so a turn-on that is sent to the permission screen
        // still leaves the setting enabled.
        protectionSettings.setWrsEnabled(enable);

        if (enable){
            // Already active: there is no animation and no event. The VPN is started only when it
            // is off and there are filtered apps, which also turns the VPN setting on.
            if (wasTurnedOn) {
                if (!VpnUtil.isVpnOn()) {
                    // Just start VPN
                    if (VpnUtil.getFilteredApps(getActivity()).size() > 0) {
                        VpnUtil.startVpn(getActivity(), VpnUtil.getFilteredApps(getActivity()));
                        protectionSettings.setVpnEnabled(true);
                    }
                }
            } else {
                if (WTPService.isAccessibilityEnabled()) {

                    if (protectionSettings.isVpnEnabled() &&
                            (!VpnUtil.isVpnConnected(getActivity())) &&
                            (VpnUtil.getFilteredApps(getActivity()).size() > 0)) {
                        // Only records that the VPN should start; the fade-in listener starts it.
                        pendingVpnConnect = true;
                    }

                    updateStatus(true);

                    org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("EV_STATUS_CHANGED"));
                } else {
                    Intent intent = new Intent(getActivity(), AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_content_shield");
                    getActivity().startActivity(intent);
                    awaitingPermission = true;
                }
            }
        } else {
            // Always set on turn-off, so the controller end handler calls stopVpn whether or not
            // the VPN was running.
            pendingVpnConnect = true;
            updateStatus(true);
            org.greenrobot.eventbus.EventBus.getDefault().post(new WtpEvent("EV_STATUS_CHANGED"));
        }
    }

    /**
     * Must be the last call on this panel: afterwards getActivity() returns null.
     */
    public void onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy");
        unregisterVpnReceiver();
        activity = null;
    }
}
