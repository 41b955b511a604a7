package news2;

import com.almenix.io.FileInfo;

public final class FileNode {

	/** The actual file reference. */
	public FileInfo fileInfo;

	/** Returns the string representation of this object, which is the file
	 * name. */
	public String toString() {
		// A node without file info shows an empty label.
		if (null == fileInfo)
			return "";
		return fileInfo.getFileName();
	}
}
