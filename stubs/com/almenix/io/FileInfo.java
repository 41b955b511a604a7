// Stand-in for the host program's remote file description: a folder (type 1) or file (type 2) with
// its parent path and its permissions as description.
package com.almenix.io;

public class FileInfo {
    private String filePath = "";
    private String fileName = "";
    private int type;
    private String description = "";

    public FileInfo() {
    }

    public FileInfo(String filePath, String fileName, int type) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.type = type;
    }

    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getFileFullName() {
        return filePath.endsWith("/") ? filePath + fileName : filePath + "/" + fileName;
    }
}
