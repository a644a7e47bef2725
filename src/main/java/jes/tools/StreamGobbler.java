/*
 * Thread that drains a stream line by line, logging each line behind the type prefix at INFO or
 * else WARN, and optionally keeps the start of the text for getOut.
 */
package jes.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class StreamGobbler extends Thread {
	private static final Logger logger = Logger.getLogger(StreamGobbler.class);
	
	@Override
	public void run() {
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			if (encoding == null) {
				isr = new InputStreamReader(is);
			} else {
				isr = new InputStreamReader(is, encoding);
			}
			br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped; once the buffer reaches size no more lines are stored,
				// but the line that crosses it is kept whole and getOut cuts it back to size. Size
				// 0 stores nothing.
				if (size > 0) {
					if (out.length() < size) {
						out.append(line);
					}
				}
				if ("INFO".equals(outputLevel)) {
					logger.info(type + ">>>" + line);
				} else {
					logger.warn(type + ">>>" + line);
				}				
			}
		} catch (IOException ioe) {
			logger.error("", ioe);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}
	}

	public StreamGobbler(InputStream is, String type, int size) {
		this.is = is;
		this.type = type;
		this.size = size;
	}

	InputStream is;
	String type;
	int size;
	StringBuffer out = new StringBuffer();
	String outputLevel = "INFO";
	/**
	 * GBK by default; a null encoding in the five-argument constructor falls back to the platform
	 * charset.
	 */
	private String encoding = "GBK";

	public StreamGobbler(InputStream is, String type, int size,
			String outputLevel, String encoding) {
		super();
		this.is = is;
		this.type = type;
		this.size = size;
		this.outputLevel = outputLevel;
		this.encoding = encoding;
	}

	public String getOut() {
		return out.substring(0, out.length()>size?size:out.length());
	}

	public static void main(String[] args){
		System.out.println(System.getProperty("file.encoding"));
	}

}
