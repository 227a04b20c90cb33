/*
 * Loads a text resource into trimmed lines, dropping blank lines and lines starting with #, and
 * looks up values by key: getString returns what follows the first line starting with key=, and
 * getInt parses that value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * A text resource read as lines; "key=value" lines can be read by key.
 */
public final class PropertyFile {
	private String[] lines;

	/**
	 * Reads a UTF-8 resource; blank lines and lines starting with # are left out, the rest trimmed.
	 */
	public static final PropertyFile load(String path) {
		InputStream in = PropertyFile.class.getResourceAsStream(path);
		if (in == null) {
			throw new RuntimeException("no file " + path);
		}
		try {
			byte[] buffer = new byte[512];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			// Reads until read gives 0 or -1; a missing resource has already thrown before this
			// point.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			String[] raw = ResourceUtil.split(new String(out.toByteArray(), "UTF-8"), "\n");
			Vector kept = new Vector();
			for (int i = 0; i < raw.length; i++) {
				// Trimming also drops the carriage return left before each newline.
				String line = raw[i].trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					kept.addElement(line);
				}
			}
			PropertyFile file = new PropertyFile();
			file.lines = new String[kept.size()];
			kept.copyInto(file.lines);
			return file;
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public final String[] readLines() {
		return lines;
	}

	public final String getString(String key) {
		for (int i = 0; i < lines.length; i++) {
			// The key must sit right before =, so "a = 1" is not found for key "a".
			if (lines[i].startsWith(key + "=")) {
				return lines[i].substring(key.length() + 1).trim();
			}
		}
		return null;
	}

	public final int getInt(String key) {
		// A missing key gives null, which parseInt rejects with an exception.
		return Integer.parseInt(getString(key));
	}
}
