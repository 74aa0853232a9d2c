/*
 * Appends application log lines to one file through java.util.logging and can upload that file in
 * the background. getInstance lazily builds one instance and reuses it. The constructor attaches a
 * file handler with a custom formatter; writeLog formats and records messages, and postLog sends
 * the same file path to ServerHelper. If the handler cannot be opened, logger stays null and
 * writeLog drops every message.
 */
package cn.ellelia.yboxclient.utils;

import cn.ellelia.yboxclient.bean.YunmaoException;
import cn.ellelia.yboxclient.helper.ServerHelper;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DLog {
	private static final String LOG_DIR_NAME = "Log/logger";
	private static final String TAG=DLog.class.getSimpleName();
	// 100K
	private static final int LOG_FILE_SIZE_LIMIT = 100 * 1024;
	private static DLog instance;
	private Logger logger;
	private String logFilePath = Util.getFilePath(LOG_DIR_NAME, true);

	public static DLog getInstance() {
		if (instance == null) {
			instance = new DLog();
		}
		return instance;
	}

	private DLog() {
		FileHandler fileHandler;
		try {
			// Uses a single file, appended to across runs, and the handler caps its size at
			// LOG_FILE_SIZE_LIMIT bytes.
			fileHandler = new FileHandler(logFilePath, LOG_FILE_SIZE_LIMIT, 1, true);
			fileHandler.setFormatter(new LogFormatter());
			logger = Logger.getLogger("shiwangmo");
			// Keeps records out of parent handlers such as the console, so they reach only this
			// file.
			logger.setUseParentHandlers(false);
			logger.setLevel(Level.ALL);
			logger.addHandler(fileHandler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeLog(Level level, String tag, String msg, Object... args) {
		if(logger!=null){
			StringBuilder str = new StringBuilder( 50 );
			str.append(tag).append(" |==| ");
	        try {
	            // On a bad format string the raw text is kept and each arg is appended. For
	            // example, tag "Net", msg "code=%d" and arg "x" give "Net |==| code=%d |==| x".
	            str.append(String.format(msg, args));
	        } catch( Exception e ) {
	             str.append( msg );
	             if(args!=null){
	            	 for( Object obj: args ) str.append(" |==| ").append(obj);
	             }
	        }
			logger.log(level, str.toString());
		}
		
		
	}

	public void postLog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a new thread so the upload does not block the caller. The path is
					// the same one the handler writes to.
					ServerHelper.getInstance().postLogInfo("branch_log", logFilePath);
				} catch (YunmaoException e) {
					if(e.getErrorCode() == -2){
						// 错误码为-2时删掉日志文件
						new File(logFilePath).delete();
					}else{
						String msg = e.getMessage()==null?"null message":e.getMessage();
						LogUtil.e(TAG, msg);
					}
					
				}
				
			}

		}).start();
	}

	private static class LogFormatter extends Formatter {

		private DateFormat dateFormat;
		private final String lineSep = System.getProperty("line.separator");

		@Override
		public String format(LogRecord r) {
			StringBuffer buf = new StringBuffer(180);

			// Each record becomes a date-time line, then "LEVEL: message", then the stack trace
			// when one is attached.
			if (dateFormat == null) {
				dateFormat = DateFormat.getDateTimeInstance();
			}
			buf.append(dateFormat.format(new Date(r.getMillis())));
			buf.append(lineSep);
			buf.append(r.getLevel());
			buf.append(": ");
			buf.append(formatMessage(r));
			buf.append(lineSep);
			Throwable throwable = r.getThrown();
			if (null != throwable) {
				StringWriter sink = new StringWriter();
				throwable.printStackTrace(new PrintWriter(sink, true));
				buf.append(sink.toString());
			}

			return buf.toString();
		}
	}

}
