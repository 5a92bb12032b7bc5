/*
 * Wraps one base directory, picked at construction from an app-private or external location plus
 * an optional sub-path, and resolves every relative name given to its methods against that base
 * through getPath(String). The constructor builds the base path and creates the directory before
 * any other call can use it. Later calls test existence, create nested directories, delete whole
 * trees or only files past a day limit, update timestamps, and copy files to another instance or
 * out of the app's assets. IO errors in the copy methods are caught and reported as false.
 */
package com.bellatia.libjee.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BDStorage {
	private static final String TAG = "BDStorage";
	
	/**
	 * Selector values for the pathType argument; any other number falls back to the same directory
	 * as PATH_EXTERNAL.
	 */
	public static final int PATH_CACHE = 0;
	public static final int PATH_DATABASE = 1;
	public static final int PATH_FILES = 2;
	public static final int PATH_EXTERNAL = 3; // root of external storage
	public static final int PATH_EX_CACHE = 4;
	public static final int PATH_EX_FILES = 5;

	/**
	 * Absolute base with the sub-path appended; set once in the constructor and prefixed to every
	 * name by getPath(String).
	 */
	private String mPathBase;
	
	/**
	 * Each shorter constructor fills in defaults and ends in the four-argument one: PATH_EXTERNAL
	 * for a missing type, an empty sub-path, and a null name for getExternalFilesDir.
	 */
	public BDStorage(Context context) {
		this(context, PATH_EXTERNAL);
	}
	
	public BDStorage(Context context, int pathType) {
		this(context, pathType, "");
	}
	
	public BDStorage(Context context, String subPath) {
		this(context, PATH_EXTERNAL, subPath);
	}
	
	/**
		Base directory by path type:
		PATH_CACHE -> context.getCacheDir()
		PATH_DATABASE -> context.getDatabasePath("")
		PATH_FILES -> context.getFilesDir()
		PATH_EXTERNAL -> Environment.getExternalStorageDirectory()
		PATH_EX_CACHE -> context.getExternalCacheDir(), or context.getCacheDir() if unavailable
		PATH_EX_FILES -> context.getExternalFilesDir(named), or context.getFilesDir() if unavailable
	*/
	public BDStorage(Context context, int pathType, String subPath, String namedForExFiles) {
		File f = null;
		if (pathType == PATH_CACHE) {
			f = context.getCacheDir();
		} else if (pathType == PATH_DATABASE) {
			f = context.getDatabasePath("");
		} else if (pathType == PATH_FILES) {
			f = context.getFilesDir();
		} else if (pathType == PATH_EXTERNAL) {
			f = Environment.getExternalStorageDirectory();
		} else if (pathType == PATH_EX_CACHE) {
			f = context.getExternalCacheDir();
			if (f == null) {
				f = context.getCacheDir();
			}
		} else if (pathType == PATH_EX_FILES) {
			f = context.getExternalFilesDir(namedForExFiles);
			if (f == null) {
				f = context.getFilesDir();
			}
		} else {
			f = Environment.getExternalStorageDirectory();
		}
		
		// addPath puts exactly one slash at the seam, e.g. "/data/cache" plus "img" gives
		// "/data/cache/img"; a null subPath leaves the base unchanged.
		mPathBase = BDString.addPath(f.getAbsolutePath(), subPath);
		
		BDLog.i(TAG, "BDStorage type: " + pathType + ", f: " + f.getAbsolutePath() + ", pathbase: " + mPathBase);
		
		// Creates the base and any missing parents now, so later relative names already have an
		// existing parent directory.
		makeDir(""); // make a base dir.
	}
	
	public BDStorage(Context context, int pathType, String subPath) {
		this(context, pathType, subPath, null);
	}
	
	/**
	 * Makes sure the parent exists by recursing on upPath first, so for "/a/b/c" the path "/a/b"
	 * is created before mkdir runs on "/a/b/c"; the result reflects only the last mkdir.
	 */
	private boolean makeDirSub(String dirName) {
		String upDirName = BDString.upPath(dirName);
		File f = new File(upDirName);
		if (!f.exists()) {
			makeDirSub(upDirName);
		}
		f = new File(dirName);
		return f.mkdir();
	}
	
	public boolean makeDir(String dirName) {
		if (dirName == null) {
			dirName = "";
		}
		
		// Returns true when anything exists under that name, even a regular file rather than a
		// directory.
		if (isExist(dirName) == true) {
			return true; // already exist
		}
		
		// From here dirName is absolute; if makeDirSub did not leave a directory, BDFile.mkdir
		// gets a second attempt.
		dirName = getPath(dirName);
		makeDirSub(dirName);
		if (dirName == null) {
			return false;
		}
		
		boolean isDir = BDFile.isDir(dirName);
		if (isDir == false) {
			return BDFile.mkdir(dirName);
		}

		return isDir;
	}

	public String getPath() {
		return mPathBase;
	}
	
	public boolean isFile(String fileName) {
		String file = getPath(fileName);
		// addPath yields null only for a null base, and this check covers that case.
		if (file == null) {
			return false;
		}
		
		return new File(file).isFile();
	}
	
	public boolean isDir(String path) {
		path = getPath(path);
		if (path == null) {
			return false;
		}
		
		File file = new File(path);
		return file.isDirectory();
	}
	
	public boolean isExist(String fileName) {
		String file = getPath(fileName);
		if (file == null) {
			return false;
		}

		return new File(file).exists();
	}
	
	/**
	 * A null name returns the base itself, and a leading slash does not make the name absolute,
	 * e.g. base "/sd/app" with "/x" gives "/sd/app/x".
	 */
	public String getPath(String fileName) {
		return BDString.addPath(mPathBase, fileName);
	}
	
	public void deleteFile(String fileName) {
		if (isExist(fileName) == false) {
			;
		}
	}
	
	/**
	 * Walks dirName recursively and deletes only regular files past the limit; directories stay
	 * even when emptied.
	 */
	public void deleteFileExpired(String dirName, int limitDays) {
		if (isExist(dirName) == false) {
			return;
		}

		dirName = getPath(dirName);
		if (dirName == null) {
			return;
		}
		
		deleteExpiredFiles(dirName, limitDays);
	}
	
	public void emptyDir(String dirName) {
		if (isExist(dirName) == false) {
			return;
		}

		dirName = getPath(dirName);
		if (dirName == null) {
			return;
		}

		deleteAllFiles(dirName, false);
	}
	
	public void deleteDir(String dirName) {
		if (isExist(dirName) == false) {
			return;
		}

		dirName = getPath(dirName);
		if (dirName == null) {
			return;
		}

		deleteAllFiles(dirName, true);
	}
	
	/**
	 * Depth-first: each subdirectory is emptied and then removed with self true, because
	 * File.delete cannot remove a non-empty directory; self only decides whether dirName itself
	 * goes too, and every delete result is ignored.
	 */
	private void deleteAllFiles(String dirName, boolean self) {
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		// listFiles returns null when the path is not a readable directory, which skips the loop.
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteAllFiles(f.getAbsolutePath(), true);
				} else {
					f.delete();
				}
			}
		}
		
		if (self == true) {
			dir.delete();
		}
	}
	
	private void deleteExpiredFiles(String dirName, int limitDays) {
		File dir = new File(dirName);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteExpiredFiles(f.getAbsolutePath(), limitDays);
				} else {
					BDDate lastDate = new BDDate(new java.util.Date(f.lastModified()));
					int days = lastDate.differenceDaysToday();
					// The day difference from today is negated before the test, so with limitDays
					// 7 a value of 8 deletes the file and 7 keeps it.
					days *= -1;
					if (limitDays < days) {
						f.delete();
					}
				}
			}
		}
	}
	
	public void touchFile(String fileName) {
		if (isExist(fileName) == false) {
			return;
		}

		fileName = getPath(fileName);
		if (fileName == null) {
			return;
		}
		
		File f = new File(fileName);
		// Only regular files get a new modification time; directories are left alone.
		if (f.isDirectory()) {
			
		} else {
			f.setLastModified(System.currentTimeMillis());
		}
	}
	
	// return the file size, or 0 if the path can't be built or the file doesn't exist.
	public long getFileSize(String fileName) {
		fileName = getPath(fileName);
		if (fileName == null) {
			return 0;
		}
		
		File f = new File(fileName);
		return f.length();
	}
	
	public boolean copyFile(String src, BDStorage dest) {
		// Keeps only the last path segment, e.g. src "img/a.png" is written to
		// dest.getPath("a.png").
		String destName = BDString.lastPath(src);
		return copyFile(src, dest.getPath(destName));
	}
	
	public boolean copyFile(String src, String dest) {
		if (isExist(src) == false) {
			return false;
		}

		// src is resolved against this base, while dest is taken as a full path exactly as given.
		File scfile = new File(getPath(src));
		File dfile = new File(dest);
		InputStream is = null;
		OutputStream os = null;
		
		try {
			is = new FileInputStream(scfile);
			os = new FileOutputStream(dfile);
			 
			byte[] buffer = new byte[1024 * 10]; // 10KB
			int read = -1;
			while(true) {
				read = is.read(buffer);
				// Stops on -1 at end of stream or on a zero-byte read; only the bytes actually
				// read are written.
				if (read <= 0) {
					break;
				} else {
					os.write(buffer, 0, read);
				}
			}
			
			is.close();
			os.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				;
			}
		}
		
		return false;
	}
	
	public boolean copyFromAsset(Context context, String src) {
		// The destination drops the extension as well as the folders, e.g. asset "data/db.sqlite"
		// is copied to getPath("db").
		String destName = BDString.fileName(src);
		return copyFromAsset(context, src, destName);
	}
	
	public boolean copyFromAsset(Context context, String src, String dest) {
		// dest is relative to this base and any existing file there is overwritten; src names a
		// path inside the app's assets.
		File dfile = new File(getPath(dest));
		InputStream is = null;
		OutputStream os = null;

		try {
			is = context.getAssets().open(src);
			os = new FileOutputStream(dfile);
			
			byte[] buffer = new byte[1024 * 10]; // 10KB
			int read = -1;
			while (true) {
				read = is.read(buffer);
				if (read <= 0) {
					break;
				} else {
					os.write(buffer, 0, read);
				}
			}

			is.close();
			os.close();
			
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				;
			}
		}

		return false;
	}
}
