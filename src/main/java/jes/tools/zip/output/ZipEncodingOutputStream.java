package jes.tools.zip.output;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.zip.ZipOutputStream;

/**
 * 默认编码为GBK
 */
public class ZipEncodingOutputStream extends ZipOutputStream {

	/**
	 * Creates a new ZIP OutputStream writing to a File. Will use random
	 * access if possible.
	 * @param file the file to write to
	 * @throws IOException on error
	 */
	public ZipEncodingOutputStream(File file) throws IOException {
		// Entry names are written in GBK instead of the parent's default.
		super(file);
		this.setEncoding("GBK");
	}

	/**
	 * Creates a new ZIP OutputStream filtering the underlying stream.
	 * @param out the outputstream to zip
	 */
	public ZipEncodingOutputStream(OutputStream out) {
		// Entry names are written in GBK instead of the parent's default.
		super(out);
		this.setEncoding("GBK");
	}
}
