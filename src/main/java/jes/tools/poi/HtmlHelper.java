package jes.tools.poi;

import java.util.Formatter;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Callback that writes a POI cell style's colors to a `Formatter`.
 */
public interface HtmlHelper {
	public void colorStyles(CellStyle cellStyle,Formatter out);
}
