/*
 * Callback returning attribute text for one row of a POI Sheet.
 */
package jes.tools;

import org.apache.poi.ss.usermodel.Sheet;

public interface TRHandler {
	public String getTRAttribute(Sheet sheet, int rownum);
}
