/*
 * Tracks a level and the epoch second it was set, and times one-point changes.
 */
package com.norvomex.module.locks.battery;

public class LevelStep {
    private int level;
    private int timestamp;


    public void setLevel(int level) {
        this.level = level;
        this.timestamp = (int) (System.currentTimeMillis() / 1000);
    }

    public int updateLevel(int level) {
        int timeElapsed = 0;
        // Only a change of exactly one rebases. For example, set 50 at second 1000, then update to
        // 49 at 1090, returns 90; any other change returns 0.
        if (this.level != level && (Math.abs(level - this.level) == 1)) {
            long now = System.currentTimeMillis() / 1000;
            timeElapsed = (int) (now - timestamp);
            setLevel(level);
        }
        return timeElapsed;
    }
}
