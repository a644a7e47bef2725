/*
 * Callbacks returning, for one cell of a POI Sheet, content text given a style string, and
 * attribute text.
 */
package jes.tools;

import org.apache.poi.ss.usermodel.Sheet;

public interface TDHandler {
	public String getTDContent(Sheet hssfSheet, int rownum, int cellnum,
			String style);
	
	public String getTDAttribute(Sheet sheet,int rownum,int cellnum);
}
