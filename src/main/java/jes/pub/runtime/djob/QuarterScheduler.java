/*
 * Frequence scheduler for quarterly periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class QuarterScheduler extends FrequenceScheduler {
	public QuarterScheduler() {
		frequenceType = FrequenceType.quarter;
	}
}
