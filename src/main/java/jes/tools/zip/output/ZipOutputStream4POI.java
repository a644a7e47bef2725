package jes.tools.zip.output;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 针对poi需要的zip规则，进行了修改
 */
public class ZipOutputStream4POI extends ZipOutputStream {

	/**
	 * Creates a new ZIP OutputStream writing to a File. Will use random
	 * access if possible.
	 * @param file the file to write to
	 * @throws IOException on error
	 */
	public ZipOutputStream4POI(File file) throws IOException {
		// Same as the parent except close does nothing, so a caller handing this stream on cannot
		// end it early.
		super(file);
	}

	/**
	 * Creates a new ZIP OutputStream filtering the underlying stream.
	 * @param out the outputstream to zip
	 */
	public ZipOutputStream4POI(OutputStream out) {
		super(out);
	}

	/**
	 * Does nothing; use closeStream() to actually close.
	 *
	 * @throws IOException on error
	 */
	@Override
	public void close() throws IOException {
	}

	/**
	 * The only way to finish the archive and close the underlying stream.
	 */
	public void closeStream() throws IOException{
		super.close();
	}
}
