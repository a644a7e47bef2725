/*
 * Frequence scheduler for monthly periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class MonthScheduler extends FrequenceScheduler {
	public MonthScheduler() {
		frequenceType = FrequenceType.month;
	}
}
