package jes.tools.poi;

/**
 * Receives row values with their row index through `deal`, and `finish` at the end.
 */
public interface RowImporter {
	 public void deal(String[] values, int rowIndex);
	 public void finish();
}
