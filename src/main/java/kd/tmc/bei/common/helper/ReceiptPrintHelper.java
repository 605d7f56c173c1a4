/*
 * Turns a receipt's file into PNG page images and stores them. pdfToPng reads either the given
 * stream or a file from the attachment file service, then renders each PDF page or decodes a
 * single image, and re-encodes the result as PNG bytes. generateUploadPath builds a unique storage
 * path, and uploadPngToServer writes a stream to the image file service.
 */
package kd.tmc.bei.common.helper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ReceiptPrintHelper {
	public static String getRealUploadUrl(DynamicObject receipt) {
		return receipt.getString("uploadfilename");
	}

	/**
	 * A non-empty fileUrl takes precedence over in, and the stream actually read is closed on
	 * return or on failure. fileType must be exactly "pdf" for PDF rendering; every other value is
	 * decoded by ImageIO as one page.
	 */
	public static List<byte[]> pdfToPng(InputStream in, String fileUrl, String fileType) throws IOException {
		if (EmptyUtil.isNoEmpty(fileUrl)) {
			in = FileServiceFactory.getAttachmentFileService().getInputStream(fileUrl);
		}
		List<byte[]> pages = new ArrayList<>();
		try (InputStream source = in) {
			if ("pdf".equals(fileType)) {
				// Bytes that are not a PDF make loadPDF throw IOException, which reaches the
				// caller.
				try (PDDocument doc = Loader.loadPDF(source.readAllBytes())) {
					PDFRenderer renderer = new PDFRenderer(doc);
					for (int i = 0; i < doc.getNumberOfPages(); i++) {
						// At 150 DPI a page w points wide becomes about w*150/72 pixels: 100 pt
						// gives 208 px and a 612 pt Letter page gives 1275 px. A PDF with no pages
						// gives an empty list.
						pages.add(toPng(renderer.renderImageWithDPI(i, 150)));
					}
				}
			} else {
				// ImageIO.read returns null for an unrecognized format, and toPng then fails with
				// IllegalArgumentException from ImageIO.write.
				pages.add(toPng(ImageIO.read(source)));
			}
		}
		return pages;
	}

	private static byte[] toPng(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static String generateUploadPath(String name) {
		// The random UUID folder keeps two uploads with the same name apart, as in
		// bei/receipt/<uuid>/receipt1.png.
		return "bei/receipt/" + UUID.randomUUID() + "/" + name;
	}

	public static String uploadPngToServer(String name, String route, InputStream in) {
		try {
			// An IOException yields an empty string instead of an exception, so callers must treat
			// "" as a failed upload.
			return FileServiceFactory.getImageFileService().upload(route, in);
		} catch (IOException e) {
			return "";
		}
	}
}
