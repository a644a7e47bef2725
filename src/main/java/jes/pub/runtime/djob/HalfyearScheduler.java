/*
 * Frequence scheduler for half-year periods; fire-time and data-date rules are inherited.
 */
package jes.pub.runtime.djob;

import jes.tools.frequence.FrequenceType;

public class HalfyearScheduler extends FrequenceScheduler {
	public HalfyearScheduler() {
		frequenceType = FrequenceType.halfyear;
	}
}
