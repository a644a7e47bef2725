/*
 * Frequence scheduler for yearly periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class YearScheduler extends FrequenceScheduler {
	public YearScheduler() {
		frequenceType = FrequenceType.year;
	}
}
