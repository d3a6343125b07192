import javax.microedition.rms.RecordStore;

/* One record store per record number; no checked exception reaches the callers. */
final public class SaveStore {

	private static String name(int n) {
		return "save" + n;
	}

	public static boolean exists(int n) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores gives null when no store exists.
		for (int i = 0; names != null && i < names.length; i++) {
			if(names[i].equals(name(n))) {
				return true;
			}
		}
		return false;
	}

	/* Record id of store n, or an empty array when it cannot be read. */
	public static byte[] read(int n, int id) {
		try {
			// The false argument means a missing store is not created; the exception then gives an
			// empty array.
			RecordStore store = RecordStore.openRecordStore(name(n), false);
			try {
				return store.getRecord(id);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
			return new byte[0];
		}
	}

	/* Adds or replaces record id of store n. */
	public static void write(int n, int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name(n), true);
			try {
				// Record ids start at 1, and empty records are added until id exists. In a new
				// store, writing id 2 adds records 1 and 2 first.
				while (store.getNextRecordID() <= id) {
					store.addRecord(null, 0, 0);
				}
				// Any failure here, null data included, is swallowed and nothing is written.
				store.setRecord(id, data, 0, data.length);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}
	}

	public static void delete(int n) {
		try {
			RecordStore.deleteRecordStore(name(n));
		} catch (Exception ex) {
		}
	}
}
