/*
 * Callback that writes content to a given stream and may throw any exception.
 */
package jes.tools;

import java.io.OutputStream;

public interface FileWriterTemplate {
    public void write(OutputStream out) throws Exception;
}
