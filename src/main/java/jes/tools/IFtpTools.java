/*
 * Contract for FTP file operations: listing a directory, checking existence, renaming, creating
 * directories, deleting, and downloading or uploading single files, lists of files and whole
 * directories.
 */
package jes.tools;

import java.util.List;

public interface IFtpTools {
    public List<String> getFileList(String directory);

    public Boolean isExist(String filename);

    public Boolean rename(String oldName, String newName);

    public Boolean mkdir(String directory);

    public List<String> deleteFtpFile(List<String> allFileNameList);

    public Boolean downloadFile(String saveDir, String fileName);

    public List<String> downloadDir(String ftpDir, String localDir);

    public List<String> uploadFtpFile(List<String> allFileNameList, String saveDir);
}
