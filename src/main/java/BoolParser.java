/**
 * Static string helpers: a case-insensitive test for "true", and filling numbered {i}
 * placeholders.
 */
final public class BoolParser {

	public static boolean parse(String s) {
		return s != null && s.toLowerCase().equals("true");
	}

	/* Puts args[i] where the template says {i}. */
	public static String format(String template, String[] args) {
		for (int i = 0; i < args.length; i++) {
			String marker = "{" + i + "}";
			int at = template.indexOf(marker);
			if(at != -1) {
				// Only the first copy of each marker is replaced, so "{0}+{0}" with "a" gives
				// "a+{0}".
				template = template.substring(0, at) + args[i] + template.substring(at + marker.length());
			}
		}
		return template;
	}
}
