/*
 * Holds a battery level and a remaining-time figure. Each setLevel call derives eight per-activity
 * times by multiplying the level by a fixed ratio per activity. It implements Serializable.
 */
package com.pelsavio.optimizer.batterystatus.business;

import java.io.Serializable;

public class BatteryInfo implements Serializable {
    private long level;
    private long remainingTime;
    private long standbyTime;
    private long talkTime;
    private long musicTime;
    private long videoTime;
    private long gameTime;
    private long webTime;
    private long cameraTime;
    private long callTime;
    /**
     * The ratios are only assigned here and are never changed by the class. Each derived time is
     * the level times its ratio, truncated toward zero.
     */
    private double standbyRatio = 0.08449999988079071D;
    private double talkRatio = 0.0737999975681305D;
    private double musicRatio = 0.07729999721050262D;
    private double videoRatio = 0.04569999873638153D;
    private double gameRatio = 0.07729999721050262D;
    private double webRatio = 0.05999999865889549D;
    private double cameraRatio = 0.302700012922287D;
    private double callRatio = 0.04910000041127205D;

    public BatteryInfo() {
    }

    public long getRemainingTime() {
        return this.remainingTime;
    }

    /**
     * Recomputes all eight derived times, so they always match the last level set. For example, a
     * level of 1000 gives standbyTime (long)(1000 × 0.0845) = 84 and cameraTime (long)(1000 ×
     * 0.3027) = 302. Remaining time does not depend on the level and is set separately.
     */
    public void setLevel(long level) {
        this.level = level;
        this.standbyTime = (long) ((double) this.level * this.standbyRatio);
        this.talkTime = (long) ((double) this.level * this.talkRatio);
        this.musicTime = (long) ((double) this.level * this.musicRatio);
        this.videoTime = (long) ((double) this.level * this.videoRatio);
        this.gameTime = (long) ((double) this.level * this.gameRatio);
        this.webTime = (long) ((double) this.level * this.webRatio);
        this.cameraTime = (long) ((double) this.level * this.cameraRatio);
        this.callTime = (long) ((double) this.level * this.callRatio);
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }
}
