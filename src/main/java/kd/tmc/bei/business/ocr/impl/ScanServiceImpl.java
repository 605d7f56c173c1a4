package kd.tmc.bei.business.ocr.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;

public class ScanServiceImpl {
	public InputStream getImage(String clientId, String clientSecret, String imageUrl, String phone,
			String fileServerUrl) {
		try {
			URLConnection conn = new URL(new URL(imageUrl), fileServerUrl).openConnection();
			conn.setRequestProperty("clientId", clientId);
			conn.setRequestProperty("clientSecret", clientSecret);
			conn.setRequestProperty("phone", phone);
			// The caller owns the stream and must close it. Connection failures and HTTP error
			// statuses surface as UncheckedIOException.
			return conn.getInputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
