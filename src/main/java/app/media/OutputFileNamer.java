package app.media;

import java.io.File;

/**
 * Names the files that a broadcast is saved to.
 */
class OutputFileNamer {
	private int count = 0;

	/**
	 * The next file name that is not in use.
	 */
	String nextFileName() {
		File file;
		do {
			count++;
			file = new File("broadcast" + count);
		} while (file.exists());
		return file.getAbsolutePath();
	}
}
