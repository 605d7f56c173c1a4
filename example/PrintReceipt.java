// Plays the print engine: fills the stand-in tables, prints the PNG paths.
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.bei.formplugin.elec.ReceiptPrintNewPlugin;

/**
 * Runs the receipt print plugin outside the print engine. seed writes one user row, one image
 * configuration row and one receipt row into the in-memory query tables. print then wraps a
 * receipt id in a custom data source event, hands it to ReceiptPrintNewPlugin.loadCustomData and
 * returns the rows the plugin added. main and the tests always call seed before print.
 */
public class PrintReceipt {
	public static void main(String[] args) {
		// args[0] is required and becomes the receipt's upload file name; when args[1] is absent,
		// the file server URL stays null.
		seed(args[0], args.length > 1 ? args[1] : null);
		for (DataRowSet row : print("EleReceipt", List.of("png"), 1L)) {
			System.out.println(row.getField("png").getValue());
		}
	}

	/**
	 * User id 7 matches the id of the seeded bos_user row. imageurl is read from the system
	 * property on every call, so it must be set before seeding. The returned receipt row is the
	 * same object held in its table, so later edits such as putting fileflag false are seen by
	 * queries.
	 */
	static DynamicObject seed(String uploadFileName, String fileServerUrl) {
		RequestContext.get().setCurrUserId(7L);
		put("bos_user", "id", 7L, "phone", "13800000000");
		put("bas_imageconfig", "enable", "A", "clientid", "client", "clientsecret", "secret",
				"imageurl", System.getProperty("imageurl", "http://127.0.0.1:8000/"));
		return put("bei_elecreceipt", "id", 1L, "billno", "R1", "fileflag", true,
				"uploadfilename", uploadFileName, "fileserverurl", fileServerUrl);
	}

	/**
	 * Only the id field of the main row is set. The rows come back in the order the plugin added
	 * them to the event.
	 */
	static List<DataRowSet> print(String dsName, List<String> queryField, Long id) {
		DataRowSet mainDataRow = new DataRowSet();
		mainDataRow.put("id", new Field(id));
		CustomDataLoadEvent evt = new CustomDataLoadEvent(new CustomDataSource(dsName, queryField, mainDataRow));
		new ReceiptPrintNewPlugin().loadCustomData(evt);
		return evt.getCustomDataRows();
	}

	/**
	 * values alternate key and value: put("t", "a", 1, "b", 2) stores {a=1, b=2}, and an odd count
	 * throws ArrayIndexOutOfBoundsException. Clearing the table first leaves exactly one row per
	 * entity, so each seed replaces the previous one.
	 */
	private static DynamicObject put(String entity, Object... values) {
		DynamicObject row = new DynamicObject();
		for (int i = 0; i < values.length; i += 2) {
			row.put((String) values[i], values[i + 1]);
		}
		QueryServiceHelper.table(entity).clear();
		QueryServiceHelper.table(entity).add(row);
		return row;
	}
}
