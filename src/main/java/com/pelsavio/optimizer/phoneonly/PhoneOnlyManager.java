/*
 * Drives phone only mode for the policy host. It owns the scheduler controller and the persisted
 * mode flag, answers the host's FeatureController calls and notifies StateListener observers when
 * the mode flips. start must run first, because it builds the controller and hands this object to
 * the host; until then controller is null. resetStore turns the mode on and runs the controller,
 * while switchFeatures turns it off, stops the scheduler and has a PhoneOnlyPlanner switch
 * features back.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.network.OptimizerState;
import com.pelsavio.optimizer.policy.core.PolicyFacade;
import com.pelsavio.optimizer.policy.core.ProfileSettings;

import java.util.ArrayList;
import java.util.List;

public class PhoneOnlyManager implements PolicyFacade.FeatureController {
    Context context;
    private final PhoneOnlyPrefs prefs;
    /**
     * Volatile because isActive, resetStore and switchFeatures read it outside synchronized
     * methods.
     */
    private volatile boolean enabled;
    private volatile boolean suspended = false;

    private PhoneOnlyController controller;
    private ProfileSettings settings;

    private List<StateListener> listeners = new ArrayList<StateListener>();

    private PolicyFacade host;


    public interface StateListener {
        void onChanged(boolean isActive);
    }

    public PhoneOnlyManager(Context context, PolicyFacade host) {
        this.context = context;
        this.prefs = new PhoneOnlyPrefs();
        // The in-memory flag starts from the persisted one, and setEnabled updates both together.
        this.enabled = prefs.isPhoneOnlyMode();
        this.host = host;
    }

    private void enableHooks() {
        PhoneOnlyHooks.applyPhoneOnly(context);
    }

    private void disableHooks() {
        PhoneOnlyHooks.restorePhoneOnly(context);
    }

    private void setupController() {
        settings = new ProfileSettings(context);
        controller = new PhoneOnlyController(context, prefs);
        controller.setConfig(settings);

        host.setCallbacks(this);
    }

    public synchronized void suspend() {
        suspended = true;
        // The hooks are applied and the scheduler is started only when the mode is enabled. The
        // suspended flag is set in either case, and it later lets resetStore and switchFeatures
        // act whatever enabled holds.
        if (enabled) {
            enableHooks();
            controller.startScheduler();
        }
    }

    public void addListener(PhoneOnlyManager.StateListener observer) {
        synchronized (listeners) {
            listeners.add(observer);
        }
    }

    @Override
    public void setFeatureEnabled(Feature feature, boolean value) {
        switch (feature) {
            case MOBILEDATA:
                // Writes the value straight to the origin preference; features other than these
                // four are ignored.
                prefs.setOrigin3g(value);
                break;
            case WIFI:
                prefs.setOriginWifi(value);
                break;
            case BLUETOOTH:
                prefs.setOriginBluetooth(value);
                break;
            case AUTOSYNC:
                prefs.setOriginAutosync(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSettings(ProfileSettings settings) {
        this.settings = settings;
        controller.setConfig(settings);
    }

    protected void setEnabled(boolean value) {
        // Calling this again with the same value neither writes prefs nor notifies listeners.
        // Listeners run on the caller's thread while the list lock is held.
        if (enabled != value) {
            enabled = value;
            prefs.setPhoneOnlyMode(value);

            synchronized (listeners) {
                for (StateListener observer : listeners) {
                    observer.onChanged(value);
                }
            }
        }
    }

    @Override
    public boolean isFeatureEnabled(Feature feature) {
        switch (feature) {
            case MOBILEDATA:
                return prefs.isOrigin3g();
            case WIFI:
                return prefs.isOriginWifi();
            case BLUETOOTH:
                return prefs.isOriginBluetooth();
            case AUTOSYNC:
                return prefs.isOriginAutosync();
        }

        return false;
    }

    public synchronized void resume() {
        suspended = false;
    }

    public void removeListener(PhoneOnlyManager.StateListener observer) {
        synchronized (listeners) {
            listeners.remove(observer);
        }
    }

    public void start() {
        setupController();
        // The controller must exist before suspend starts its scheduler.
        suspend();
    }

    public void stop() {
        resume();
    }

    public synchronized OptimizerState getStatus() {
        return host.getFeatureResult();
    }

    public synchronized PhoneOnlyFlags getFlags() {
        return host.stopFeatures();
    }

    /**
     * Reads the persisted flag, while isActive returns the field; the two agree as long as
     * setEnabled is their only writer.
     */
    public boolean isEnabled() {
        return prefs.isPhoneOnlyMode();
    }

    public PhoneOnlyController getController() {
        return controller;
    }

    @Override
    public ProfileSettings getConfig() {
        return settings;
    }

    @Override
    public OptimizerState resetStore() {
        // Acts when suspended or when the mode is off; an enabled, unsuspended mode gets an empty
        // OptimizerState.
        if (suspended || !enabled) {
            setEnabled(true);
            enableHooks();
            return controller.execute();
        }
        return new OptimizerState();
    }

    @Override
    public PhoneOnlyFlags switchFeatures() {
        // Acts when suspended or on; otherwise it returns fresh flags without running any task.
        if (suspended || enabled) {
            disableHooks();
            setEnabled(false);
            this.controller.stopScheduler();
            PhoneOnlyPlanner planner = new PhoneOnlyPlanner(context, prefs);

            planner.setSettings(settings);
            return planner.runTasks();
        }
        return new PhoneOnlyFlags(prefs);
    }

    @Override
    public boolean isActive() {
        return enabled;
    }
}
