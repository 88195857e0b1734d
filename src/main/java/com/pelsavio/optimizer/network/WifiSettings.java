/*
 * Holds the Wi-Fi auto-off minutes and reminder switch. Values are loaded from Settings2 on
 * construction and written back by each setter, with a lazily created shared instance.
 */
package com.pelsavio.optimizer.network;

import com.pelsavio.optimizer.settings.Settings2;

public class WifiSettings {

  private static WifiSettings instance = null;

  public static boolean enabled = false;

  private boolean reminderEnabled = true;

  private int closerMinutes = 0;

  public static synchronized WifiSettings getInstance() {
    if (instance == null) {
      instance = new WifiSettings();
    }
    return instance;
  }

  /**
   * The defaults of 0 minutes and reminder on apply when the keys are absent. Because the
   * constructor is public, extra instances read the same stored values but cache them separately.
   */
  public WifiSettings() {
    closerMinutes = Settings2.getInt("wifi_closer", 0);
    reminderEnabled = Settings2.getBoolean("wifi_reminder", true);
  }

  public void setCloserMinutes(int closerMinutes) {
    this.closerMinutes = closerMinutes;
    Settings2.putInt("wifi_closer", closerMinutes);
  }

  public void setReminderEnabled(boolean reminderEnabled) {
    this.reminderEnabled = reminderEnabled;
    Settings2.putBoolean("wifi_reminder", reminderEnabled);
  }

  public int getCloserMinutes() {
    return closerMinutes;
  }

  public boolean isReminderEnabled() {
    return reminderEnabled;
  }
}
