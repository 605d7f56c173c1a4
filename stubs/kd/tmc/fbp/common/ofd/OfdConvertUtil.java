// Stand-in for the maker's other module: each OFD page's TextCode texts (ASCII) on one PDF page.
package kd.tmc.fbp.common.ofd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public class OfdConvertUtil {
	private static final Pattern PAGE = Pattern.compile("Page_(\\d+)/Content\\.xml$");
	private static final Pattern TEXT = Pattern.compile("TextCode[^>]*>([^<]*)<");

	public static byte[] convertToPdfNew(byte[] ofd) throws IOException {
		TreeMap<Integer, String> pages = new TreeMap<>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ofd))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				Matcher m = PAGE.matcher(entry.getName());
				if (m.find()) {
					pages.put(Integer.valueOf(m.group(1)), new String(zip.readAllBytes()));
				}
			}
		}
		try (PDDocument pdf = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			for (String xml : pages.values()) {
				PDPage page = new PDPage();
				pdf.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
					content.newLineAtOffset(50, 740);
					for (Matcher m = TEXT.matcher(xml); m.find(); content.newLineAtOffset(0, -16)) {
						content.showText(m.group(1).replaceAll("[^\\x20-\\x7E]", "?"));
					}
					content.endText();
				}
			}
			pdf.save(out);
			return out.toByteArray();
		}
	}
}
