/*
 * Provides two independent helpers: one gzip-compresses a string into a byte array, the other
 * extracts a zip archive into a directory.
 */
package cn.com.pc.framwork.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * gzip 压缩与 zip 解压
 */
public class ZipUtils {

	/**
	 * 以 charset 编码后做 gzip 压缩
	 */
	public static byte[] compress(String data, String charset) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data.getBytes(charset));
			// Closing the gzip stream writes its trailer; reading out before this would give
			// truncated data.
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			// An unknown charset surfaces here as an UnsupportedEncodingException and is rethrown
			// unchecked.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 把 zip 文件解压到目录 destDir
	 */
	public static void unZipFiles(File zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		// The trailing separator makes the prefix check exact. With dest /a/out, the path
		// /a/out2/f does not match.
		String destPath = dest.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				// An entry such as "../x" resolves outside dest and aborts extraction with an
				// IOException; files written before that entry remain on disk.
				if (!out.getCanonicalPath().startsWith(destPath)) {
					throw new IOException("zip entry outside target dir: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				OutputStream os = new FileOutputStream(out);
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the whole archive.
					// Existing files are overwritten.
					while ((len = zis.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zis.close();
		}
	}
}
