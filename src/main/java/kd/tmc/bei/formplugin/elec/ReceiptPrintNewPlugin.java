/*
 * Builds the image row for the "EleReceipt" custom print data source from an electronic receipt.
 * loadCustomData loads the receipt by the printed row's id and picks a source: an image-service
 * URL, a PDF, an OFD file or another stored file. It turns that source into PNG files uploaded to
 * the file server and puts the first path into the data source's first query field.
 * fillCurrentPath and getCurrentPath render and upload the pages, and getPdfPutStream reads raw
 * attachment bytes for OFD conversion.
 */
package kd.tmc.bei.formplugin.elec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.ImageField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.bei.business.ocr.invoke.ScanSystemFactory;
import kd.tmc.bei.common.helper.ReceiptPrintHelper;
import kd.tmc.bei.common.resource.BeiBizResource;
import kd.tmc.fbp.common.ofd.OfdConvertUtil;
import kd.tmc.fbp.common.util.EmptyUtil;

public class ReceiptPrintNewPlugin extends AbstractPrintPlugin {
	private static final Log logger = LogFactory.getLog(ReceiptPrintNewPlugin.class);
	/**
	 * Only the data source with this name is filled; other custom data sources pass through
	 * untouched.
	 */
	private static final String SOURCE_TAG = "EleReceipt";
	private static final String USERNAME = "username";

	@Override
	public void loadCustomData(CustomDataLoadEvent evt) {
		super.loadCustomData(evt);
		CustomDataSource dataSource = evt.getDataSource();
		DataRowSet mainDataRow = dataSource.getMainDataRow();
		// The cast requires the main row's id field to hold a Long.
		Long receiptId = (Long) mainDataRow.getField("id").getValue();
		DynamicObject receipt = QueryServiceHelper.queryOne("bei_elecreceipt",
				"id, billno, company.name, fileflag, username, uploadfilename, fileserverurl",
				new QFilter[]{new QFilter("id", "=", receiptId)});

		String receiptUrlError = new BeiBizResource().getGetEreceipturlError();
		// This check runs before the data source name test, so a missing receipt fails every
		// custom data source, not only EleReceipt.
		if (EmptyUtil.isEmpty(receipt)) {
			throw new KDBizException(receiptUrlError);
		}

		List<DataRowSet> customDataRows = evt.getCustomDataRows();
		List<String> queryField = dataSource.getQueryField();
		if (SOURCE_TAG.equals(dataSource.getDsName())) {
			if (!queryField.isEmpty()) {
				// Only the first configured field receives the image; any further fields stay
				// empty.
				String pngField = queryField.get(0);

				// 获取电子回单
				Boolean fileFlag = receipt.getBoolean("fileflag");
				// 判断是否上传文件：是则调用文件服务下载
				if (Boolean.TRUE.equals(fileFlag)) {
					// This branch runs only when fileflag is true; a null or false flag adds no
					// row.
					String uploadFileName = ReceiptPrintHelper.getRealUploadUrl(receipt);
					if (StringUtils.isBlank(uploadFileName)) {
						logger.error(receiptUrlError);
						throw new KDBizException(receiptUrlError);
					}
					String fileUrl;
					String fileServerUrl = receipt.getString("fileserverurl");
					// A non-empty fileserverurl wins over the upload name and also routes to the
					// image-service branch below.
					if (!EmptyUtil.isEmpty(fileServerUrl)) {
						fileUrl = fileServerUrl;
					}else {
						fileUrl = uploadFileName;
					}
					if (fileUrl.isEmpty()) {
						throw new KDBizException(receiptUrlError);
					}

					if (!EmptyUtil.isEmpty(fileServerUrl)) {

						// The image service is called with the current user's phone and the first
						// enabled bas_imageconfig row; get(0) needs the user query to return a row.
						Long userId = RequestContext.get().getCurrUserId();
						DynamicObjectCollection userObj = QueryServiceHelper.query("bos_user",
								"id,phone", new QFilter("id", "=", userId).toArray());

						DynamicObjectCollection configObj = QueryServiceHelper.query("bas_imageconfig",
								"imageurl,clientid,clientsecret", new QFilter("enable", "=", "A").toArray());
						if (configObj.isEmpty()) {
							throw new KDBizException(receiptUrlError);
						}

						InputStream image = ScanSystemFactory.getScanService().getImage(
								configObj.get(0).getString("clientid"),
								configObj.get(0).getString("clientsecret"),
								configObj.get(0).getString("imageurl"),
								userObj.get(0).getString("phone"),
								fileServerUrl);

						fileUrl =getCurrentPath("receipt.png", image);

					}else if (fileUrl.endsWith("pdf") || fileUrl.endsWith("PDF")) {
						// Suffix checks are case-sensitive for "pdf" and "PDF" only, so a name
						// ending in "Pdf" falls through to the image branch.
						logger.info("pdfReceipt Url：" + uploadFileName);
						List<String> uploadPathList = fillCurrentPath(null,fileUrl,"pdf");
						fileUrl = uploadPathList.stream().findFirst().orElse("");
					} else if (uploadFileName.endsWith("ofd") || uploadFileName.endsWith("OFD")) {
						logger.info("ofdReceipt url：" + uploadFileName);
						try{
							// The OFD file is read into memory, converted to PDF bytes, then
							// rendered from the stream like a PDF.
							byte[] bytes = OfdConvertUtil.convertToPdfNew(getPdfPutStream(uploadFileName));
							InputStream inputStream = new ByteArrayInputStream(bytes);
							List<String> uploadPathList = fillCurrentPath(inputStream,null,"pdf");
							fileUrl = uploadPathList.stream().findFirst().orElse("");
						}catch (Exception e) {
							// A conversion failure is only logged and adds no row.
							logger.error("ofdConvert2Pdf Fail: " + uploadFileName + " " + e.getMessage());
							fileUrl = "";
						}
					}else {
						logger.info("FileReceipt url：" + uploadFileName);
						List<String> uploadPathList = fillCurrentPath(null,fileUrl,"image");
						fileUrl = uploadPathList.stream().findFirst().orElse("");
					}

					// An empty path ends the method without an exception, so printing continues
					// with no image row.
					if (EmptyUtil.isEmpty(fileUrl)) {
						logger.warn(receipt.getString("billno") + " fileUrl after convert is empty.");
						return;
					}
					DataRowSet rowSet = new DataRowSet();
					rowSet.put(pngField, new ImageField(fileUrl));
					customDataRows.add(rowSet);
				}
			} else {
				logger.error(ResManager.loadKDString("自定义数据源EleReceipt中未配置字段。", "ReceiptPrintNewPlugin_0",
						"tmc-bei-formplugin"));
			}
		}
	}

	/**
	 * Renders from fileUrl when it is non-empty, otherwise from the stream. Page i is uploaded as
	 * "receipt" + i + ".png", so three pages give receipt0.png, receipt1.png and receipt2.png, and
	 * their paths are returned in page order. Any exception becomes a KDBizException carrying the
	 * download-error message.
	 */
	private List<String> fillCurrentPath(InputStream inputStream,String fileUrl,String fileType) {
		List<String> uploadPathList = new ArrayList<>(4);
		try {
			List<byte[]> imagePages;
			if (EmptyUtil.isNoEmpty(fileUrl)){
				imagePages = ReceiptPrintHelper.pdfToPng(null,fileUrl,fileType);
			}else {
				imagePages = ReceiptPrintHelper.pdfToPng(inputStream,null,fileType);
			}
			for(int i = 0; i < imagePages.size(); i++) {
				uploadPathList.add(getCurrentPath("receipt" + i + ".png",new ByteArrayInputStream(imagePages.get(i))));
			}
			return uploadPathList;
		} catch (Exception e) {
			logger.error("pdfToPng Exception: " + ExceptionUtils.getExceptionStackTraceMessage(e));
			throw new KDBizException(new BeiBizResource().getReceiptDownloadError());
		}
	}

	/**
	 * The whole attachment is read into memory in 1024-byte chunks. If its text contains "file is
	 * not exist", an empty array is returned in place of that reply body.
	 */
	private byte[] getPdfPutStream(String sourceUrl) throws IOException {
		FileService fs = FileServiceFactory.getAttachmentFileService();
		InputStream ins = fs.getInputStream(sourceUrl);
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len;
		while ((len = ins.read(buffer)) != -1){
			bos.write(buffer,0,len);
		}
		bos.close();
		ins.close();
		if(bos.toString().contains("file is not exist")) {
			return new byte[0];
		}
		return bos.toByteArray();
	}

	/**
	 * A null stream or a blank upload result is logged, not thrown, and gives an empty path.
	 */
	private String getCurrentPath(String pngSuffixName,InputStream inputStream) {
		// 上传到文件服务器
		String pngStoreRoute = ReceiptPrintHelper.generateUploadPath(pngSuffixName);
		String imagePath;
		if (inputStream == null) {
			logger.error("ReceiptPrintNewPlugin uploadPngToServer Fail: fileStream is Empty.");
			imagePath = "";
		} else {
			imagePath = ReceiptPrintHelper.uploadPngToServer(pngSuffixName, pngStoreRoute, inputStream);
		}
		if (StringUtils.isBlank(imagePath)) {
			logger.error("ReceiptPrintNewPlugin uploadPngToServer Fail: {}", pngStoreRoute);
			return "";
		}
		String currentPath = FileServiceExtFactory.getImageFileServiceExt().getRealPath("/" + imagePath);
		logger.info("ReceiptPrintNewPlugin pngCurrentPath: {}", currentPath);
		return currentPath;
	}

}
