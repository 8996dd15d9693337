/*
 * Stores a progress percentage, either given directly or computed as a rounded ratio, together
 * with a normal and a warning threshold. The setters keep the normal threshold at or below the
 * warning threshold. Ordering uses percent, then both thresholds, while equality and hashing use
 * percent alone.
 */
package com.hp.sanmgr.cs.deploy.ui;

/**
 * Progress.
 * Utility class that helps keep track of overall percentage
 */
public class Progress implements Comparable {

    private int percent;

    /**
     * Both thresholds start at 100.
     */
    private int normalThreshold = 100;
    private int warningThreshold = 100;

    /**
     * The percentage is round(cur * 100 / max). For example, cur 1 and max 4 give 25.
     */
    public Progress(double cur, double max) {
        percent = (int) Math.round( (cur*100.0)/max );
    }

    public Progress(int percent) {
        this.percent = percent;
    }

    public int getValue() {
        return percent;
    }

    public void setValue(double cur, double max) {
        // Same rounding as the constructor: cur 2 and max 3 give 66.67, stored as 67.
        percent = (int) Math.round( (cur*100.0)/max );
    }

    public void setValue(int percent) {
        this.percent = percent;
    }

    public int getNormalThreshold() {
        return normalThreshold;
    }

    public void setNormalThreshold(int normalThreshold) {
        this.normalThreshold = normalThreshold;
        // Raising normal above warning pulls warning up with it: with both at 100, setting normal
        // to 120 makes warning 120.
        if (warningThreshold < normalThreshold) {
            warningThreshold = normalThreshold;
        }
    }

    public int getWarningThreshold() {
        return warningThreshold;
    }

    public void setWarningThreshold(int warningThreshold) {
        this.warningThreshold = warningThreshold;
        // Lowering warning below normal pulls normal down, so setting warning to 50 from 100 also
        // makes normal 50.
        if (normalThreshold > warningThreshold) {
            normalThreshold = warningThreshold;
        }
    }

    public String toString() {
        return ""+percent+" %";
    }

    public int compareTo(Object parm) {
        // Compares by percent, then normalThreshold, then warningThreshold; null or a non-Progress
        // argument always gives -1.
        if (parm != null && parm instanceof Progress){
            if (((Progress) parm).percent == percent) {
                if (((Progress) parm).normalThreshold == normalThreshold) {
                    if (((Progress) parm).warningThreshold == warningThreshold) {
                        return 0;
                    } else if (((Progress) parm).warningThreshold < warningThreshold) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else if (((Progress) parm).normalThreshold < normalThreshold) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (((Progress) parm).percent < percent) {
                return 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public boolean equals(Object parm) {
        if (parm != null && parm instanceof Progress){
            // Only percent is compared, matching hashCode, which returns percent.
            return (((Progress) parm).percent == percent);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return percent;
    }

}
