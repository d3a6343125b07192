import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

final public class IOUtil {

	/*
	 * Reads the "Key: value" lines of a resource into table, a backslash and n in a value standing for a line
	 * break; a missing resource adds nothing.
	 */
	public static void loadProperties(Hashtable table, String path) {
		byte[] data = readResource(path);
		if(data == null) {
			return;
		}
		String text;
		try {
			// Decodes as UTF-8. A host without UTF-8 support falls back to its default encoding.
			text = new String(data, "UTF-8");
		} catch (IOException ex) {
			text = new String(data);
		}
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if(end == -1) {
				end = text.length();
			}
			String line = text.substring(start, end);
			int colon = line.indexOf(':');
			// Lines with no colon, or with the colon first, are skipped. The value may itself
			// contain colons. A later duplicate key replaces the earlier one.
			if(colon > 0) {
				// trim also removes a '\r' left before the '\n'.
				String value = line.substring(colon + 1).trim();
				int escape;
				while ((escape = value.indexOf("\\n")) != -1) {
					value = value.substring(0, escape) + '\n' + value.substring(escape + 2);
				}
				table.put(line.substring(0, colon).trim(), value);
			}
			start = end + 1;
		}
	}

	/* The bytes of a resource, or null when it is missing. */
	public static byte[] readResource(String path) {
		InputStream in = IOUtil.class.getResourceAsStream(path);
		if(in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// The loop stops at end of stream, where read returns -1.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException ex) {
			// A read error gives null, the same as a missing resource.
			return null;
		}
	}

	/* An int count, then that many ints. */
	public static int[] readIntArray(DataInputStream in) throws IOException {
		// A negative count throws NegativeArraySizeException.
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}
}
