/*
 * Drives the receipt print plugin end to end through PrintReceipt. Each test writes a file into a
 * temporary folder used as the file service root, seeds the tables and prints receipt id 1. It
 * then checks the PNG it gets back, the HTTP request made, the error message or an empty result.
 * The system properties fileservice.root and imageurl are shared across the JVM, and root() and
 * seed read them fresh on each call.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import kd.bos.exception.KDBizException;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bei.common.resource.BeiBizResource;

public class ReceiptPrintNewPluginTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Points the file service at this test's temporary folder. It must run before a test writes or
	 * prints any file, and it also resets a root that an earlier step moved.
	 */
	private Path root() {
		System.setProperty("fileservice.root", dir.getRoot().getPath());
		return dir.getRoot().toPath();
	}

	/**
	 * The png field value is read as a local file path, so the width returned is that of the first
	 * PNG the plugin produced.
	 */
	private int printedWidth(String name, byte[] data, String url) throws IOException {
		Files.write(root().resolve(name), data);
		PrintReceipt.seed(name, url);
		return ImageIO.read(new File((String) rows(1).get(0).getField("png").getValue())).getWidth();
	}

	private List<DataRowSet> rows(long id) {
		return PrintReceipt.print("EleReceipt", List.of("png"), id);
	}

	/**
	 * Seeds the receipt with no file server URL, so only the upload file name is available.
	 * Returns the message of the KDBizException that the print must throw.
	 */
	private String error(String name, long id) {
		PrintReceipt.seed(name, null);
		return assertThrows(KDBizException.class, () -> rows(id)).getMessage();
	}

	private byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 30 by 20 black image, so an image that passes through correctly shows up as width 30.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void pdfGivesAPngAPage() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first page is 100 by 50 points and renders at 150 DPI to 208 pixels wide; the second
		// page has the default Letter size.
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(new PDRectangle(100, 50)));
		doc.addPage(new PDPage());
		doc.save(out);
		assertEquals(208, printedWidth("r.pdf", out.toByteArray(), null));
		// Path.endsWith matches whole name elements, so this counts files named exactly
		// receipt1.png anywhere under the root.
		assertEquals(1, Files.walk(root()).filter(p -> p.endsWith("receipt1.png")).count());
	}

	@Test
	public void ofd() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("Doc_0/Pages/Page_0/Content.xml"));
			zip.write("<Page><TextCode>42</TextCode></Page>".getBytes());
		}
		// One OFD page converts to one default Letter PDF page, 612 points wide, which renders to
		// 1275 pixels.
		assertEquals(1275, printedWidth("r.ofd", out.toByteArray(), null));
	}

	@Test
	public void image() throws IOException {
		// A JPEG is re-encoded rather than rendered through PDFBox, so it keeps its 30 pixel
		// width.
		assertEquals(30, printedWidth("r.jpg", jpeg(), null));
	}

	@Test
	public void imageService() throws IOException {
		String[] seen = new String[1];
		// Port 0 lets the system pick a free port, which is read back below for imageurl.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/r.jpg", ex -> {
			seen[0] = ex.getRequestHeaders().getFirst("clientId") + ex.getRequestHeaders().getFirst("phone");
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(jpeg());
			ex.close();
		});
		server.start();
		// Set before seeding, because seed copies this property into the image configuration row.
		System.setProperty("imageurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// The stored u.png is empty, so a width of 30 can only come from the server's JPEG, which
		// is fetched because a file server URL is set.
		assertEquals(30, printedWidth("u.png", new byte[0], "img/r.jpg"));
		// The headers carry the configured client id followed by the seeded user's phone.
		assertEquals("client13800000000", seen[0]);
		// With the root now pointing at a regular file, the file service cannot create folders
		// under it, and the test expects no rows then.
		System.setProperty("fileservice.root", root() + "/u.png");
		assertTrue(rows(1).isEmpty());
		server.stop(0);
	}

	@Test
	public void errors() throws IOException {
		BeiBizResource resource = new BeiBizResource();
		// Receipt id 2 has no row, since seed writes only id 1.
		assertEquals(resource.getGetEreceipturlError(), error("r.pdf", 2));
		// A blank upload file name gets the same message as a missing receipt.
		assertEquals(resource.getGetEreceipturlError(), error(" ", 1));
		// A one-byte file is not a readable PDF, and this is reported as a download failure.
		Files.write(root().resolve("bad.pdf"), new byte[1]);
		assertEquals(resource.getReceiptDownloadError(), error("bad.pdf", 1));
		PrintReceipt.seed("r.pdf", "r");
		// Without an image configuration row, fetching through the file server URL must still fail
		// with KDBizException, whatever its message.
		QueryServiceHelper.table("bas_imageconfig").clear();
		assertThrows(KDBizException.class, () -> rows(1));
	}

	@Test
	public void noRow() {
		// This works because seed returns the stored row itself, so the plugin sees fileflag
		// false.
		PrintReceipt.seed("r.pdf", null).put("fileflag", false);
		assertTrue(rows(1).isEmpty());
		// x.ofd is not written by this test, and the test expects no rows rather than an
		// exception.
		PrintReceipt.seed("x.ofd", null);
		assertTrue(rows(1).isEmpty());
		// A different data source name, and on the next line an empty field list, each give no
		// rows.
		assertTrue(PrintReceipt.print("Other", List.of("png"), 1L).isEmpty());
		assertTrue(PrintReceipt.print("EleReceipt", List.of(), 1L).isEmpty());
	}
}
