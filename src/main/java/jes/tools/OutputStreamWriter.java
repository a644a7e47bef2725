package jes.tools;

import java.io.OutputStream;

/**
 * Callback that writes its data into a stream supplied by the caller.
 */
public interface OutputStreamWriter {
	
	/**
	 * 将数据写出
	 * @param ostream 输出流
	 */
	public void write(OutputStream ostream) throws Exception;
}
