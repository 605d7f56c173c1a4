// Stand-in for the platform.
package kd.bos.fileservice.extension;

import kd.bos.fileservice.FileService;

public class FileServiceExtFactory {
	public static FileService getImageFileServiceExt() {
		return new FileService();
	}
}
