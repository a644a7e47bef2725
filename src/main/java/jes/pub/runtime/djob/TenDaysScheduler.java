/*
 * Frequence scheduler for ten-day periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class TenDaysScheduler extends FrequenceScheduler {
	public TenDaysScheduler() {
		frequenceType = FrequenceType.tenDays;
	}
}
