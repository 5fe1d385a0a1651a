/*
 * Static file operations: moving to a trash directory by renaming with a timestamp suffix,
 * recursive directory copy, single-file copy, and copy and move that resolve the destination the
 * way cp and mv do. A destination that is an existing directory gets the source's name appended;
 * otherwise the destination path is used as given. getPath builds every path string here as a
 * canonical path with forward slashes. copyFileOrDir and moveFileOrDir log errors, while copyDir
 * and copyFile throw them.
 */
package jfd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FileUtil {
	static boolean removeTrash(File f) {
		Date now = new Date();
		// A millisecond timestamp suffix keeps repeated trashings of the same name apart. Only
		// renameTo is used, so false means nothing was moved.
		DateFormat df = new SimpleDateFormat("yyMMddHHmmssSSS");
		String post = df.format(now);
		File dst = new File(Util.FD_TRASH + "/" + f.getName() + "_" + post);
		return f.renameTo(dst);
	}

	private static boolean canRemove(File dir) {
		if (!dir.exists()) {
			Util.log("not exist directory : " + dir);
			return false;
		}
		if (!dir.canWrite()) {
			Util.log("can't write directory : " + dir);
			return false;
		}
		return true;
	}

	// copy directory to directory
	static void copyDir(String src, String dst) throws Exception {
		// The buffer is the file's length, capped at 25 MB, so small files allocate only their
		// size. A zero-length file gets an empty buffer, read returns 0 at once, and an empty file
		// is created.
		int MAX_LENGTH = 1024 * 1024 * 25; // 25Mbyte

		File f = new File(src);
		String[] list = f.list();

		for (int i = 0; i < list.length; i++) {
			File s = new File(src + "/" + list[i]);
			File d = new File(dst + "/" + list[i]);
			if (s.isDirectory()) {
				// An existing subdirectory is copied into.
				if (!d.isDirectory() && !d.mkdirs()) {
					throw new Exception("can't prepare directory! " + FileUtil.getPath(d));
				} else {
					copyDir(src + "/" + list[i], dst + "/" + list[i]);
				}
				continue;
			}
			long bc = s.length();
			if (s.isFile()) {
				FileInputStream fi = null;
				FileOutputStream fo = null;
				try {
					fi = new FileInputStream(s);
					fo = new FileOutputStream(d);
					FileChannel inchannel = fi.getChannel();
					FileChannel outchannel = fo.getChannel();

					ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(bc, MAX_LENGTH));
					buffer.clear();
					while (inchannel.read(buffer) > 0) {
						buffer.flip();
						outchannel.write(buffer);
						buffer.clear();
					}
					inchannel.close();
					outchannel.close();
					buffer.clear();
				} finally {
					if (fi != null) {
						try {
							fi.close();
						} catch (Exception ex) {
						}
					}
					if (fo != null) {
						try {
							fo.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	static String getPath(File f) {
		try {
			// Separators become "/", so "C:\x" turns into "C:/x". If resolving fails, the raw path
			// is returned unchanged.
			return f.getCanonicalPath().replace("\\", "/");
		} catch (IOException e) {
			Util.log(e);
		}
		return f.getPath();
	}

	static void copyFileOrDir(File src, File dst) {
		String d;

		try {
			// For example, src /a/b.txt with dst /c, an existing directory, copies to /c/b.txt. A
			// file dst is overwritten, and a missing dst becomes the copy itself.
			if (dst.exists()) {
				if (dst.isDirectory()) {
					d = FileUtil.getPath(dst) + "/" + src.getName();
					if (src.isDirectory()) {
						new File(d).mkdir();
						copyDir(FileUtil.getPath(src), d);
					} else {
						FileUtil.copyFile(FileUtil.getPath(src), d);
					}
				} else {
					d = FileUtil.getPath(dst);
					if (src.isDirectory()) {
						Util.log("can't copy dir(%s) to file(%s)", FileUtil.getPath(src), FileUtil.getPath(dst));
					} else {
						FileUtil.copyFile(FileUtil.getPath(src), d);
					}
				}
			} else {
				d = FileUtil.getPath(dst);
				if (src.isDirectory()) {
					if (dst.mkdirs()) {
						copyDir(FileUtil.getPath(src), d);
					} else {
						Util.log("can't prepare dir(%s)", FileUtil.getPath(dst));
					}
				} else {
					FileUtil.copyFile(FileUtil.getPath(src), d);
				}
			}
		} catch (Exception e) {
			Util.log(e);
		}
	}

	static void moveFileOrDir(File src, File dst) {
		File d;

		try {
			d = dst;
			// Only an existing directory changes the target. An existing file is renamed onto by a
			// file source, and refused for a directory source.
			if (dst.exists()) {
				if (dst.isDirectory()) {
					d = new File("" + FileUtil.getPath(dst) + "/" + src.getName());
				} else {
					if (src.isDirectory()) {
						Util.log("can't move dir(%s) to file(%s)", FileUtil.getPath(src), FileUtil.getPath(dst));
						return;
					}
				}
			}
			if (!src.renameTo(d)) {
				Util.log("move failed. %s->%s", FileUtil.getPath(src), FileUtil.getPath(dst));
			}
		} catch (Exception e) {
			Util.log(e);
		}
	}

	static boolean copyFile(String src, String dst) throws Exception {
		File s = new File(src);
		File d = new File(dst);
		FileInputStream fi = null;
		FileOutputStream fo = null;

		// Returns false without copying when the source is missing or the destination string is
		// empty.
		if (!s.exists() || dst.equals("")) {
			return false;
		}
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(d);
			// Copied piece by piece until the end of the source, whatever its size.
			fi.transferTo(fo);
		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e) {
				}
			}
			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
}
