/*
 * Loads numbered data chunks into static int-array fields and releases them again, so other code
 * reads the tables straight from these fields. loadChunk opens the chunk through Resources, drops
 * its first byte, then reads one or more int arrays in a fixed order chosen by the chunk number;
 * unloadChunk nulls the same fields for that number. A table is null until its chunk has been
 * loaded and is null again after it is unloaded, so callers must load a chunk before touching its
 * fields. Chunk numbers not listed in the switches are opened and closed but store nothing.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ChunkTable {

	/**
	 * Each field is filled only by loadChunk for the number in its name; a chunk that yields
	 * several arrays spreads them over suffixed fields numbered from 0 upward in stream order.
	 */
	public static int[] chunk286Table;
	/**
	 * Chunk 316 holds ten arrays; Table0 is the first read from the stream and Table9 the last.
	 */
	public static int[] chunk316Table0;
	public static int[] chunk316Table1;
	public static int[] chunk316Table2;
	public static int[] chunk316Table3;
	public static int[] chunk316Table4;
	public static int[] chunk316Table5;
	public static int[] chunk316Table6;
	public static int[] chunk316Table7;
	public static int[] chunk316Table8;
	public static int[] chunk316Table9;
	/**
	 * Chunk 354 yields two arrays, stored in the order of the suffix.
	 */
	public static int[] chunk354Table0;
	public static int[] chunk354Table1;
	public static int[] chunk368Table;
	public static int[] chunk414Table;
	public static int[] chunk458Table;
	public static int[] chunk466Table;
	public static int[] chunk492Table;
	public static int[] chunk494Table;
	/**
	 * Like chunk 316, chunk 534 fills ten fields in suffix order, so Table3 is always the fourth
	 * array read.
	 */
	public static int[] chunk534Table0;
	public static int[] chunk534Table1;
	public static int[] chunk534Table2;
	public static int[] chunk534Table3;
	public static int[] chunk534Table4;
	public static int[] chunk534Table5;
	public static int[] chunk534Table6;
	public static int[] chunk534Table7;
	public static int[] chunk534Table8;
	public static int[] chunk534Table9;
	/**
	 * Chunks 544, 624, 803 and 1026 each supply exactly two arrays.
	 */
	public static int[] chunk544Table0;
	public static int[] chunk544Table1;
	public static int[] chunk545Table;
	public static int[] chunk546Table;
	/**
	 * Chunk 599 also fills ten fields.
	 */
	public static int[] chunk599Table0;
	public static int[] chunk599Table1;
	public static int[] chunk599Table2;
	public static int[] chunk599Table3;
	public static int[] chunk599Table4;
	public static int[] chunk599Table5;
	public static int[] chunk599Table6;
	public static int[] chunk599Table7;
	public static int[] chunk599Table8;
	public static int[] chunk599Table9;
	public static int[] chunk600Table;
	public static int[] chunk604Table;
	public static int[] chunk607Table;
	public static int[] chunk624Table0;
	public static int[] chunk624Table1;
	public static int[] chunk658Table;
	public static int[] chunk673Table;
	/**
	 * Chunk 718 is the fourth ten-array chunk, alongside 316, 534 and 599.
	 */
	public static int[] chunk718Table0;
	public static int[] chunk718Table1;
	public static int[] chunk718Table2;
	public static int[] chunk718Table3;
	public static int[] chunk718Table4;
	public static int[] chunk718Table5;
	public static int[] chunk718Table6;
	public static int[] chunk718Table7;
	public static int[] chunk718Table8;
	public static int[] chunk718Table9;
	public static int[] chunk728Table;
	public static int[] chunk750Table;
	public static int[] chunk803Table0;
	public static int[] chunk803Table1;
	public static int[] chunk823Table;
	public static int[] chunk828Table;
	public static int[] chunk912Table;
	public static int[] chunk916Table;
	public static int[] chunk917Table;
	public static int[] chunk921Table;
	public static int[] chunk953Table;
	public static int[] chunk976Table;
	public static int[] chunk1001Table;
	public static int[] chunk1002Table;
	public static int[] chunk1016Table;
	public static int[] chunk1026Table0;
	public static int[] chunk1026Table1;
	public static int[] chunk1066Table;


	/**
	 * Reads chunk n into its fields and replaces any arrays already stored there, so loading the
	 * same chunk twice simply rereads it. Any IOException from opening or reading goes to the
	 * caller. If the exception is thrown partway through a multi-array case, the fields assigned
	 * before the failure hold new data while the later ones keep their previous value.
	 */
	public static void loadChunk(int n) throws IOException {
		// The stream is obtained before the try block, so a failure inside openChunk skips
		// closeChunk entirely.
		DataInputStream in = Resources.openChunk(n);
		try {
			// Skip the leading byte of the chunk
			in.readByte();
			// The number decides how many arrays are read and where they are stored. Each
			// readIntArray call consumes the next array, so the assignment order inside a case
			// must match the order of arrays in the chunk, or data lands in the wrong field.
			switch (n) {
				case 286: chunk286Table = IOUtil.readIntArray(in); break;
				// For example, chunk 316 stores its first array in Table0 and its tenth in Table9;
				// inserting or swapping a line shifts every later table.
				case 316:
					chunk316Table0 = IOUtil.readIntArray(in);
					chunk316Table1 = IOUtil.readIntArray(in);
					chunk316Table2 = IOUtil.readIntArray(in);
					chunk316Table3 = IOUtil.readIntArray(in);
					chunk316Table4 = IOUtil.readIntArray(in);
					chunk316Table5 = IOUtil.readIntArray(in);
					chunk316Table6 = IOUtil.readIntArray(in);
					chunk316Table7 = IOUtil.readIntArray(in);
					chunk316Table8 = IOUtil.readIntArray(in);
					chunk316Table9 = IOUtil.readIntArray(in);
					break;
				case 354: chunk354Table0 = IOUtil.readIntArray(in); chunk354Table1 = IOUtil.readIntArray(in); break;
				case 368: chunk368Table = IOUtil.readIntArray(in); break;
				case 414: chunk414Table = IOUtil.readIntArray(in); break;
				case 458: chunk458Table = IOUtil.readIntArray(in); break;
				case 466: chunk466Table = IOUtil.readIntArray(in); break;
				case 492: chunk492Table = IOUtil.readIntArray(in); break;
				case 494: chunk494Table = IOUtil.readIntArray(in); break;
				case 534:
					chunk534Table0 = IOUtil.readIntArray(in);
					chunk534Table1 = IOUtil.readIntArray(in);
					chunk534Table2 = IOUtil.readIntArray(in);
					chunk534Table3 = IOUtil.readIntArray(in);
					chunk534Table4 = IOUtil.readIntArray(in);
					chunk534Table5 = IOUtil.readIntArray(in);
					chunk534Table6 = IOUtil.readIntArray(in);
					chunk534Table7 = IOUtil.readIntArray(in);
					chunk534Table8 = IOUtil.readIntArray(in);
					chunk534Table9 = IOUtil.readIntArray(in);
					break;
				case 544: chunk544Table0 = IOUtil.readIntArray(in); chunk544Table1 = IOUtil.readIntArray(in); break;
				case 545: chunk545Table = IOUtil.readIntArray(in); break;
				case 546: chunk546Table = IOUtil.readIntArray(in); break;
				case 599:
					chunk599Table0 = IOUtil.readIntArray(in);
					chunk599Table1 = IOUtil.readIntArray(in);
					chunk599Table2 = IOUtil.readIntArray(in);
					chunk599Table3 = IOUtil.readIntArray(in);
					chunk599Table4 = IOUtil.readIntArray(in);
					chunk599Table5 = IOUtil.readIntArray(in);
					chunk599Table6 = IOUtil.readIntArray(in);
					chunk599Table7 = IOUtil.readIntArray(in);
					chunk599Table8 = IOUtil.readIntArray(in);
					chunk599Table9 = IOUtil.readIntArray(in);
					break;
				case 600: chunk600Table = IOUtil.readIntArray(in); break;
				case 604: chunk604Table = IOUtil.readIntArray(in); break;
				case 607: chunk607Table = IOUtil.readIntArray(in); break;
				case 624: chunk624Table0 = IOUtil.readIntArray(in); chunk624Table1 = IOUtil.readIntArray(in); break;
				case 658: chunk658Table = IOUtil.readIntArray(in); break;
				case 673: chunk673Table = IOUtil.readIntArray(in); break;
				case 718:
					chunk718Table0 = IOUtil.readIntArray(in);
					chunk718Table1 = IOUtil.readIntArray(in);
					chunk718Table2 = IOUtil.readIntArray(in);
					chunk718Table3 = IOUtil.readIntArray(in);
					chunk718Table4 = IOUtil.readIntArray(in);
					chunk718Table5 = IOUtil.readIntArray(in);
					chunk718Table6 = IOUtil.readIntArray(in);
					chunk718Table7 = IOUtil.readIntArray(in);
					chunk718Table8 = IOUtil.readIntArray(in);
					chunk718Table9 = IOUtil.readIntArray(in);
					break;
				case 728: chunk728Table = IOUtil.readIntArray(in); break;
				case 750: chunk750Table = IOUtil.readIntArray(in); break;
				// Chunk 801 has two arrays that are read and not kept, so it has no field and
				// unloadChunk has nothing to clear for it.
				case 801: IOUtil.readIntArray(in); IOUtil.readIntArray(in); break;
				case 803: chunk803Table0 = IOUtil.readIntArray(in); chunk803Table1 = IOUtil.readIntArray(in); break;
				case 823: chunk823Table = IOUtil.readIntArray(in); break;
				case 828: chunk828Table = IOUtil.readIntArray(in); break;
				// Chunk 903 likewise reads one array without keeping it.
				case 903: IOUtil.readIntArray(in); break;
				case 912: chunk912Table = IOUtil.readIntArray(in); break;
				case 916: chunk916Table = IOUtil.readIntArray(in); break;
				case 917: chunk917Table = IOUtil.readIntArray(in); break;
				case 921: chunk921Table = IOUtil.readIntArray(in); break;
				case 953: chunk953Table = IOUtil.readIntArray(in); break;
				case 976: chunk976Table = IOUtil.readIntArray(in); break;
				case 1001: chunk1001Table = IOUtil.readIntArray(in); break;
				case 1002: chunk1002Table = IOUtil.readIntArray(in); break;
				case 1016: chunk1016Table = IOUtil.readIntArray(in); break;
				case 1026: chunk1026Table0 = IOUtil.readIntArray(in); chunk1026Table1 = IOUtil.readIntArray(in); break;
				case 1066: chunk1066Table = IOUtil.readIntArray(in); break;
				// For unlisted numbers only the leading byte is read, and every field is left
				// untouched.
				default:
			}
		} finally {
			// Runs on both normal return and exception, so the chunk stream is handed back even
			// when a read fails.
			Resources.closeChunk(in);
		}
	}

	/**
	 * Drops the references held for chunk n so the arrays can be garbage collected once no other
	 * code holds them. Afterwards the fields are null, and indexing them throws
	 * NullPointerException until loadChunk runs again. Unloading a chunk that was never loaded, or
	 * unloading it twice, just writes null again.
	 */
	public static void unloadChunk(int n) {
		// The case list mirrors loadChunk. When a chunk gains or loses a field, both switches need
		// the matching change, or that field stays loaded after unload.
		switch(n) {
			case 286: chunk286Table = null; break;
			// All ten chunk 316 tables are released together; one table of a multi-array chunk
			// cannot be freed on its own.
			case 316:
				chunk316Table0 = null;
				chunk316Table1 = null;
				chunk316Table2 = null;
				chunk316Table3 = null;
				chunk316Table4 = null;
				chunk316Table5 = null;
				chunk316Table6 = null;
				chunk316Table7 = null;
				chunk316Table8 = null;
				chunk316Table9 = null;
				break;
			case 354: chunk354Table0 = null; chunk354Table1 = null; break;
			case 368: chunk368Table = null; break;
			case 414: chunk414Table = null; break;
			case 458: chunk458Table = null; break;
			case 466: chunk466Table = null; break;
			case 492: chunk492Table = null; break;
			case 494: chunk494Table = null; break;
			case 534:
				chunk534Table0 = null;
				chunk534Table1 = null;
				chunk534Table2 = null;
				chunk534Table3 = null;
				chunk534Table4 = null;
				chunk534Table5 = null;
				chunk534Table6 = null;
				chunk534Table7 = null;
				chunk534Table8 = null;
				chunk534Table9 = null;
				break;
			case 544: chunk544Table0 = null; chunk544Table1 = null; break;
			case 545: chunk545Table = null; break;
			case 546: chunk546Table = null; break;
			case 599:
				chunk599Table0 = null;
				chunk599Table1 = null;
				chunk599Table2 = null;
				chunk599Table3 = null;
				chunk599Table4 = null;
				chunk599Table5 = null;
				chunk599Table6 = null;
				chunk599Table7 = null;
				chunk599Table8 = null;
				chunk599Table9 = null;
				break;
			case 600: chunk600Table = null; break;
			case 604: chunk604Table = null; break;
			case 607: chunk607Table = null; break;
			case 624: chunk624Table0 = null; chunk624Table1 = null; break;
			case 658: chunk658Table = null; break;
			case 673: chunk673Table = null; break;
			case 718:
				chunk718Table0 = null;
				chunk718Table1 = null;
				chunk718Table2 = null;
				chunk718Table3 = null;
				chunk718Table4 = null;
				chunk718Table5 = null;
				chunk718Table6 = null;
				chunk718Table7 = null;
				chunk718Table8 = null;
				chunk718Table9 = null;
				break;
			case 728: chunk728Table = null; break;
			case 750: chunk750Table = null; break;
			// Chunks 801 and 903 keep nothing after loading, so their cases do nothing.
			case 801: break;
			case 803: chunk803Table0 = null; chunk803Table1 = null; break;
			case 823: chunk823Table = null; break;
			case 828: chunk828Table = null; break;
			case 903: break;
			case 912: chunk912Table = null; break;
			case 916: chunk916Table = null; break;
			case 917: chunk917Table = null; break;
			case 921: chunk921Table = null; break;
			case 953: chunk953Table = null; break;
			case 976: chunk976Table = null; break;
			case 1001: chunk1001Table = null; break;
			case 1002: chunk1002Table = null; break;
			case 1016: chunk1016Table = null; break;
			case 1026: chunk1026Table0 = null; chunk1026Table1 = null; break;
			case 1066: chunk1066Table = null; break;
			// Unknown numbers are ignored here, matching the default case of loadChunk.
			default:
		}
	}
}
