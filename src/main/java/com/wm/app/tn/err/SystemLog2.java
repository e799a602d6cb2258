package com.wm.app.tn.err;

import com.wm.app.tn.db.Datastore;
import com.wm.app.tn.db.EventOperations;
import com.wm.util.Debug;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * TN's messages and logs. A message is found by facility and code in the
 * com.wm.app.tn.resources *MsgRes bundles and formatted with MessageFormat.
 * Server log lines go to the host's log (com.wm.util.Debug) at a level from
 * 0 (critical) to 10 (finest); the host's level decides which are kept.
 * Activity log entries go to the database through EventOperations.
 */
public class SystemLog2 {

	public static final int CRITICAL = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	public static final int INFO = 3;

	/** Setting: entries of a type above this level are not written to the activity log (0 error, 1 warning, 2 message). */
	public static final String PROP_DBLOG_LEVEL = "tn.dblog.level";

	/** Bundles by facility: 0 Database, 1 Document, 2 General, 3 Partner, 4 Query (no bundle), 5 Routing, 6 Security. */
	private static final String[] BUNDLES = { "DatabaseMsgRes", "DocumentMsgRes", "GeneralMsgRes",
			"PartnerMsgRes", null, "RoutingMsgRes", "SecurityMsgRes" };

	/** Starts TN's server log; logFile, when given, becomes the host log's file. */
	public static void init(File logFile) {
		if (logFile != null)
			Debug.setLogFile(logFile.getPath());
		log(8, "TN log started");
	}

	// ---( formatting )---

	/** The message in the client's (default) locale. */
	public static String clientFormat(int facility, int code, Object... args) {
		return format(Locale.getDefault(), facility, code, args);
	}

	/** The message in the server's locale (the datastore's). */
	public static String serverFormat(int facility, int code, Object... args) {
		Locale loc = Datastore.getLocale();
		return format(loc == null ? Locale.getDefault() : loc, facility, code, args);
	}

	private static String format(Locale loc, int facility, int code, Object[] args) {
		Object text = null;
		if (facility >= 0 && facility < BUNDLES.length && BUNDLES[facility] != null) {
			try {
				text = ResourceBundle.getBundle("com.wm.app.tn.resources." + BUNDLES[facility], loc)
						.getObject(Integer.toString(code));
			} catch (MissingResourceException e) {
				text = null;
			}
		}
		if (text instanceof String[])
			text = ((String[]) text)[0];
		if (text == null)
			return "[" + id(facility, code) + "]" + (args == null || args.length == 0 ? "" : " " + Arrays.toString(args));
		try {
			return new MessageFormat((String) text, loc).format(args);
		} catch (IllegalArgumentException e) {
			return format(loc, 2, 1010, new Object[] { id(facility, code), e.getLocalizedMessage() });
		}
	}

	private static String id(int facility, int code) {
		return facility + "." + code;
	}

	/** The message of t, or its class name when it has none. */
	public static String getMessage(Throwable t) {
		String msg = t.getLocalizedMessage();
		return msg == null ? t.getClass().getName() : msg;
	}

	/** The stack trace of t as text. */
	public static String getStackTrace(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	// ---( server log )---

	private static void write(int level, String id, String msg) {
		Debug.log(level, (id == null ? "[TN] " : "[TN." + id + "] ") + msg);
	}

	public static void log(int level, String msg) {
		write(level, null, msg);
	}

	public static void log(int level, Throwable t) {
		write(level, null, getStackTrace(t));
	}

	public static void log(int level, int facility, int code, Object... args) {
		write(level, id(facility, code), serverFormat(facility, code, args));
	}

	public static void logCritical(int facility, int code, Object... args) {
		log(CRITICAL, facility, code, args);
	}

	public static void logCritical(String msg) {
		log(CRITICAL, msg);
	}

	public static void logCritical(Throwable t) {
		log(CRITICAL, t);
	}

	public static void logError(int facility, int code, Object... args) {
		log(ERROR, facility, code, args);
	}

	public static void logError(String msg) {
		log(ERROR, msg);
	}

	public static void logError(Throwable t) {
		log(ERROR, t);
	}

	public static void logWarning(int facility, int code, Object... args) {
		log(WARNING, facility, code, args);
	}

	public static void logWarning(String msg) {
		log(WARNING, msg);
	}

	public static void logWarning(Throwable t) {
		log(WARNING, t);
	}

	public static void logInfo(int facility, int code, Object... args) {
		log(INFO, facility, code, args);
	}

	public static void logInfo(String msg) {
		log(INFO, msg);
	}

	public static void logInfo(Throwable t) {
		log(INFO, t);
	}

	// ---( activity log )---

	/** Highest activity log entry type written to the database (setting tn.dblog.level, default: all). */
	public static int getDBLogLevel() {
		return Integer.getInteger(PROP_DBLOG_LEVEL, ActivityLogEntry.TYPE_MESSAGE);
	}

	/** Writes the entry to the activity log. */
	public static void dbLog(ActivityLogEntry e) {
		EventOperations.log(e);
	}

	/** Writes a General entry of the given type about a document and partner to the activity log. */
	public static void dbLog(int type, String brief, String full, String docId, String partnerId) {
		ActivityLogEntry e = new ActivityLogEntry(type, ActivityLogEntry.CLASS_GENERAL, brief, full);
		e.setRelatedDocId(docId);
		e.setRelatedPartnerId(partnerId);
		dbLog(e);
	}
}
