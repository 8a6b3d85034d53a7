/*
 * Static logging front end. Each call checks its level flag and a non-null message, tags the entry
 * with the calling class, method and line, then hands it to an installed LogCallback or else to
 * android.util.Log. Error and info entries are also appended to a file under logDirectory/logs
 * when writeToFile is set. All six level flags start from App.debug and are public, so callers can
 * switch levels at run time.
 */
package com.drarovik.burn.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.drarovik.burn.app.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class Logger {
	/**
	 * When non-empty, this is prepended to every tag as "prefix:".
	 */
	public static String tagPrefix = "";
	public static boolean writeToFile = false;
	/**
	 * When set, it receives entries instead of android.util.Log; file writing is decided
	 * separately by writeToFile.
	 */
	public static LogCallback callback = null;
	public static final String logDirectory = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * SimpleDateFormat is not thread-safe. It is only used inside the synchronized appendToFile,
	 * which serializes access.
	 */
	private static DateFormat fileDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
	public static boolean debugEnabled = App.debug;
	public static boolean errorEnabled = App.debug;
	public static boolean infoEnabled = App.debug;
	public static boolean warnEnabled = App.debug;
	public static boolean wtfEnabled = App.debug;
	public static boolean traceEnabled = App.debug;
	static private final ThreadLocal<FormatBuffer> buffers = new ThreadLocal<FormatBuffer>() {
		protected FormatBuffer initialValue() {
			return createBuffer();
		}

		protected FormatBuffer createBuffer() {
			return new FormatBuffer();
		}
	};

	private static String formatTag(StackTraceElement caller) {
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf(".") + 1);
		String tag = String.format("%s.%s(Line:%d)", className,
				caller.getMethodName(), caller.getLineNumber());
		if (!TextUtils.isEmpty(Logger.tagPrefix)) {
			tag = Logger.tagPrefix + ":" + tag;
		}
		return tag;
	}

	public static void logDebug(String msg) {
		// A null message is dropped silently here, as in every level method.
		if (debugEnabled && msg != null) {
			StackTraceElement caller = Logger.findCallerElement();
			String tag = Logger.formatTag(caller);
			if (callback != null) {
				callback.logDebug(tag, msg);
			} else {
				Log.d(tag, msg);
			}
		}
	}

	public static void logDebug(String msg, Throwable throwable) {
		if (debugEnabled && msg != null) {
			StackTraceElement caller = Logger.findCallerElement();
			String tag = Logger.formatTag(caller);
			if (callback != null) {
				callback.logDebug(tag, msg, throwable);
			} else {
				Log.d(tag, msg, throwable);
			}
		}
	}

	public static void logError(String msg) {
		if (errorEnabled && msg != null) {
			StackTraceElement caller = Logger.findCallerElement();
			String tag = Logger.formatTag(caller);
			if (callback != null) {
				callback.logError(tag, msg);
			} else {
				Log.e(tag, msg);
			}
			if (writeToFile) {
				appendToFile(logDirectory, tag, msg);
			}
		}
	}

	public static void logError(String msg, Throwable throwable) {
		if (errorEnabled && msg != null) {
			StackTraceElement caller = Logger.findCallerElement();
			String tag = Logger.formatTag(caller);
			if (callback != null) {
				callback.logError(tag, msg, throwable);
			} else {
				Log.e(tag, msg, throwable);
			}
			if (writeToFile) {
				// The file gets the throwable's message rather than msg, so throwable must be
				// non-null while writeToFile is on.
				appendToFile(logDirectory, tag, throwable.getMessage());
			}
		}
	}

	public static void logInfo(String msg) {
		if (infoEnabled && msg != null) {
			StackTraceElement caller = Logger.findCallerElement();
			String tag = Logger.formatTag(caller);
			if (callback != null) {
				callback.logInfo(tag, msg);
			} else {
				Log.i(tag, msg);
			}
			if (writeToFile) {
				appendToFile(logDirectory, tag, msg);
			}
		}
	}

	/**
	 * Index 4 is a fixed stack depth. It only names the logged code while this is called directly
	 * from a public log method that the logged code calls directly. Adding an intermediate call
	 * shifts the frame that gets reported.
	 */
	private static StackTraceElement findCallerElement() {
		return Thread.currentThread().getStackTrace()[4];
	}

	/**
	 * The name combines the day with the current milliseconds, so each entry goes into its own
	 * file, such as logs/log-<day>-<millis>.log. The line written holds the day, then the tag and
	 * the message.
	 */
	public static synchronized void appendToFile(String logFolder, String tag, String msg) {
		if (isStorageAvailable()) {
			long logTime = System.currentTimeMillis();
			String day = fileDateFormat.format(new Date());
			String fileName = logFolder + "/logs/log-" + day + "-" + logTime
					+ ".log";
			File file = new File(fileName);
			if (!file.exists()) {
				ensureFileExists(fileName);
			}
			BufferedWriter out = null;
			try {
				out = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
				out.write(day + " " + tag + " " + msg + "\r\n");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void ensureFileExists(String fileName) {
		// Everything before the last slash is the directory; a name without a slash makes
		// substring throw.
		String dirs = fileName.substring(0, fileName.lastIndexOf("/"));
		File file = new File(fileName);
		File dir = new File(dirs);
		if (!file.exists()) {
			dir.mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isStorageAvailable() {
		// Storage counts as available when it is mounted or when the external root directory
		// merely exists.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| Environment.getExternalStorageDirectory().exists();
	}

	private static class FormatBuffer {
		private StringBuilder builder;
		private Formatter formatter;

		public FormatBuffer() {
			builder = new StringBuilder();
			formatter = new Formatter(builder);
		}
	}

	/**
	 * Implemented by callers to redirect output; it has methods only for the debug, error and info
	 * levels.
	 */
	public interface LogCallback {
		void logDebug(String tag, String msg);

		void logDebug(String tag, String msg, Throwable throwable);

		void logError(String tag, String msg);

		void logError(String tag, String msg, Throwable throwable);

		void logInfo(String tag, String msg);
	}
}
