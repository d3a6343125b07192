final public class ImageLoader {

	/* The bytes of image id. */
	public static byte[] load(int id) {
		// Returns the bytes just as Resources gives them for the same id.
		return Resources.raw(id);
	}
}
