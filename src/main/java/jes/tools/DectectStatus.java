/*
 * Three status levels in rising severity, chosen by DectectResult.setPercent.
 */
package jes.tools;

public enum DectectStatus {
    normal, warn, danger
}
