// Stand-in for the platform: files in the folder -Dfileservice.root.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileService {
	public InputStream getInputStream(String path) throws IOException {
		return Files.newInputStream(resolve(path));
	}

	public String upload(String path, InputStream in) throws IOException {
		Path file = resolve(path);
		Files.createDirectories(file.getParent());
		Files.copy(in, file);
		return path;
	}

	public String getRealPath(String path) {
		return resolve(path).toString();
	}

	private Path resolve(String path) {
		return Path.of(System.getProperty("fileservice.root", "fileservice")).toAbsolutePath()
				.resolve(path.replaceFirst("^/+", ""));
	}
}
