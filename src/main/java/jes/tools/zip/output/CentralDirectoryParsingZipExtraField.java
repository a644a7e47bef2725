package jes.tools.zip.output;

import java.util.zip.ZipException;
import org.apache.tools.zip.ZipExtraField;


/**
 * Extra field that can also be filled from its central directory form, not only from the local
 * header.
 */
public	interface CentralDirectoryParsingZipExtraField
extends ZipExtraField {

	/**
	 * Populates this field from central directory data.
	 */
	void parseFromCentralDirectoryData(byte[] buffer, int offset,
			int length) throws ZipException;

}
