/*
 * Hands out a new ScanServiceImpl on every call, with no shared instance.
 */
package kd.tmc.bei.business.ocr.invoke;

import kd.tmc.bei.business.ocr.impl.ScanServiceImpl;

public class ScanSystemFactory {
	public static ScanServiceImpl getScanService() {
		return new ScanServiceImpl();
	}
}
