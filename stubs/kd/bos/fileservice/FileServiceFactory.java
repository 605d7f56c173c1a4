// Stand-in for the platform.
package kd.bos.fileservice;

public class FileServiceFactory {
	public static FileService getAttachmentFileService() {
		return new FileService();
	}

	public static FileService getImageFileService() {
		return new FileService();
	}
}
