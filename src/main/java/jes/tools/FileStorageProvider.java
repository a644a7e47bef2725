/*
 * Contract for saving a file under a name and retrieving it by segment id.
 */
package jes.tools;

import java.io.File;
import java.util.Map;

public interface FileStorageProvider {
    File getFile(String segmentId);

    Map saveFile(File file, String fileName);
}
