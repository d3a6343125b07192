import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/* The string table of the chosen language, the language list and the raw resources. */
final public class Resources {

	public static boolean deferLoad;
	public static boolean textLoading;
	public static boolean suspended;
	/* -1 when no shipped language matches the locale. */
	public static int loadResult;
	/* The language list: the panel entry, the name and the code of each shipped language. */
	public static int[] menuEntries;
	public static String[] defaultLabels;
	public static String[] languageCodes;
	private static Hashtable strings = new Hashtable();
	private static final Hashtable cache = new Hashtable();

	/**
	 * Keys 0 to count-1 must all be in /lang/list, each value with a space between code and name.
	 */
	public static void initResources() {
		Hashtable list = new Hashtable();
		IOUtil.loadProperties(list, "/lang/list");
		int count = list.size();
		menuEntries = new int[count];
		defaultLabels = new String[count];
		languageCodes = new String[count];
		for (int i = 0; i < count; i++) {
			// Each line is "index: code name".
			String entry = (String) list.get(String.valueOf(i));
			int space = entry.indexOf(' ');
			menuEntries[i] = i;
			languageCodes[i] = entry.substring(0, space);
			defaultLabels[i] = entry.substring(space + 1);
		}
	}

	public static void setLocale(String code) {
		// The result stays -1 and the old strings stay loaded when no shipped code equals the one
		// given.
		loadResult = -1;
		for (int i = 0; i < languageCodes.length; i++) {
			if(languageCodes[i].equals(code)) {
				loadLanguage(code);
				loadResult = 0;
			}
		}
	}

	/* Loads the strings of language code. */
	public static void loadLanguage(String code) {
		Hashtable table = new Hashtable();
		IOUtil.loadProperties(table, "/lang/" + code);
		// The new table replaces the old one only once it is filled.
		strings = table;
	}

	/* The text of id, or null when the table has none. */
	public static String getString(int id) {
		return (String) strings.get(String.valueOf(id));
	}

	public static int[] getIntArray(int id) {
		try {
			// A resource that cannot be read as an int array gives an empty array.
			return IOUtil.readIntArray(new DataInputStream(new ByteArrayInputStream(raw(id))));
		} catch (Exception ex) {
			return new int[0];
		}
	}

	/* Reads the resources of ids into the cache that ImageLoader serves first. */
	public static void loadIds(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			loadSprite(ids[i]);
		}
	}

	public static void loadSprite(int id) {
		byte[] data = IOUtil.readResource("/r/" + id);
		if(data != null) {
			// A missing resource is not cached, so raw reads it from the jar again each time.
			cache.put(new Integer(id), data);
		}
	}

	/* The bytes of resource id, from the cache when it is there. */
	static byte[] raw(int id) {
		byte[] data = (byte[]) cache.get(new Integer(id));
		return data != null ? data : IOUtil.readResource("/r/" + id);
	}

	public static DataInputStream openChunk(int n) throws IOException {
		// A missing chunk throws here, so callers never get a null stream.
		InputStream in = Resources.class.getResourceAsStream("/c/" + n);
		if(in == null) {
			throw new IOException("no chunk " + n);
		}
		return new DataInputStream(in);
	}

	public static void closeChunk(DataInputStream in) {
		try {
			in.close();
		} catch (IOException ex) {
		}
	}
}
