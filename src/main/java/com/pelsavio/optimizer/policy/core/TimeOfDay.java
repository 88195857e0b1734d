/*
 * Holds a time of day as minutes since midnight, serialized as that count followed by "#time#".
 */
package com.pelsavio.optimizer.policy.core;

public class TimeOfDay {
    private int minutes = 0;

    public int getMinutes() {
        return minutes;
    }

    public void setTime(int hour, int minute) {
        // For example, (25, 10) gives 1510 % 1440 = 70, which is 01:10; (-1, 0) gives abs(-60) =
        // 60, which is 01:00.
        minutes = Math.abs(hour * 60 + minute) % (24 * 60);
    }

    public void parse(String fmt) {
        int end = fmt.indexOf("#time#");
        if (end > 0) {
            minutes = Integer.valueOf(fmt.substring(0, end));
        }
    }

    public int getHour() {
        return minutes / 60;
    }

    public int getMinute() {
        return minutes % 60;
    }

    public boolean isValid() {
        return minutes >= 0;
    }

    @Override
    public String toString() {
        return minutes + "#time#";
    }
}
