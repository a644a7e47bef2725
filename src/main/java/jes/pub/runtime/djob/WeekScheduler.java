/*
 * Frequence scheduler for weekly periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class WeekScheduler extends FrequenceScheduler {
	public WeekScheduler() {
		frequenceType = FrequenceType.week;
	}
}
