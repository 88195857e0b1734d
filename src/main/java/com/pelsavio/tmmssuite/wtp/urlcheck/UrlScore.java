/*
 * Holds a URL's type, score and risk, which default to 0, 100 and 0, along with setters and copy
 * helpers.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

public class UrlScore {
    public int type = 0;
    public int score = 100;
    public int risk = 0;

    /**
     * Constructor.
     */
    public UrlScore() {
    }

    /**
     * Assignment constructor.
     */
    public UrlScore(int type, int score, int riks) {
        set(type, score, riks);
    }

    /**
     * copy constructor.
     */
    public UrlScore(UrlScore other) {
        // A null source leaves the defaults in place, because copyFrom ignores null.
        copyFrom(other);
    }

    public void set(int type, int score, int riks) {
        this.type = type;
        this.score = score;
        this.risk = riks;
    }

    public void copyFrom(UrlScore other) {
        if (other != null) {
            set(other.type, other.score, other.risk);
        }
    }

    /**
     * Check whether the score is valid.
     * @return true if both type and score are non-zero.
     */
    public boolean isValid() {
        // A default-constructed score is invalid, because its type is 0.
        return ((0 != type) && (0 != score));
    }

    public boolean isScore71() {
        return 71 == score;
    }

    public boolean isType95() {
        return 95 == type;
    }

    @Override
    public String toString() {
        return "type: " + type + ", score: " + score + ", risk: " + risk;
    }
}
