package com.oplus.log;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.ResponseWrapper;
import com.oplus.log.uploader.UploadManager;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the log SDK's file logger (com.oplus.log.Logger). Writes level-filtered plain-text lines to one
 * file a day under logFilePath and deletes files older than fileExpireDays. The log server is the one named by
 * the system property "oplus.log.server" (base URL, e.g. http://127.0.0.1:port); without it no upload is
 * asked for and uploads fail. Uploads join the files written in the asked time window into one file and send
 * it through the app's IHttpDelegate, on a background thread.
 */
public class Logger {
    public static final String SERVER_PROPERTY = "oplus.log.server";
    private static final String LEVELS = "?VDIWE";
    private static volatile boolean sDebug;

    private final Builder config;
    private final File dir;
    private final File cacheDir;
    private volatile int fileLogLevel;
    private volatile int consoleLogLevel;
    private volatile UploadManager.UploaderListener uploaderListener;
    private volatile UploadManager.ReportUploaderListener reporterListener;
    private Writer writer;
    private String writerDay;
    private final ISimpleLog simpleLog = new SimpleLog();

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    private Logger(Builder builder, Context context) {
        config = builder;
        fileLogLevel = builder.fileLogLevel;
        consoleLogLevel = builder.consoleLogLevel;
        dir = new File(builder.logFilePath);
        cacheDir = context.getCacheDir();
        dir.mkdirs();
        File[] files = dir.listFiles();
        long oldest = System.currentTimeMillis() - builder.fileExpireDays * 86400000L;
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && f.lastModified() < oldest) {
                f.delete();
            }
        }
    }

    public void setFileLogLevel(int level) {
        fileLogLevel = level;
    }

    public void setConsoleLogLevel(int level) {
        consoleLogLevel = level;
    }

    public ISimpleLog getSimpleLog() {
        return simpleLog;
    }

    public synchronized void flush(boolean now) {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException e) {
            Log.w("Logger", "flush failed: " + e.getMessage());
        }
    }

    public void setUploaderListener(UploadManager.UploaderListener listener) {
        uploaderListener = listener;
    }

    public void setReporterListener(UploadManager.ReportUploaderListener listener) {
        reporterListener = listener;
    }

    public void checkUpload(String appName, String tag, UploadManager.UploadCheckerListener listener) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            listener.onDontNeedUpload("no log server");
            return;
        }
        background(() -> {
            try {
                UserTraceConfigDto dto = config.httpDelegate.checkUpload(
                        url(server, "check", "appName", appName, "tag", tag, "duid", duid()));
                if (dto != null && dto.getTraceId() != 0) {
                    listener.onNeedUpload(dto);
                } else {
                    listener.onDontNeedUpload("no upload task");
                }
            } catch (IOException e) {
                listener.onDontNeedUpload(e.getMessage());
            }
        });
    }

    public void upload(String appName, String traceId, long begin, long end, boolean isReal, String traceTag) {
        String server = System.getProperty(SERVER_PROPERTY);
        background(() -> {
            ResponseWrapper response = server == null ? null : send(begin, end, url(server, "upload",
                    "appName", appName, "traceId", traceId, "isReal", isReal, "tag", traceTag, "duid", duid()));
            UploadManager.UploaderListener listener = uploaderListener;
            if (listener == null) {
                return;
            }
            if (response != null && response.getCode() == 200) {
                listener.onUploaderSuccess();
            } else {
                listener.onUploaderFailed(failure(server, response));
            }
        });
    }

    public void reportUpload(String appName, String userId, long start, long end, boolean isReal, String traceTag,
                             String traceId, String taskName, String sign) {
        String server = System.getProperty(SERVER_PROPERTY);
        background(() -> {
            String query = server == null ? "" : url(server, "report", "appName", appName, "userId", userId,
                    "isReal", isReal, "tag", traceTag, "traceId", traceId, "task", taskName, "sign", sign,
                    "duid", duid());
            ResponseWrapper response = server == null ? null : send(start, end, query);
            UploadManager.ReportUploaderListener listener = reporterListener;
            if (listener == null) {
                return;
            }
            if (response != null && response.getCode() == 200) {
                listener.onReporterSuccess(response);
            } else {
                listener.onReporterFailed(failure(server, response), new UploadManager.ReportBody(query));
            }
        });
    }

    private static String failure(String server, ResponseWrapper response) {
        return server == null ? "no log server" : response == null ? "no log file or no answer"
                : response.getCode() + " " + response.getMessage();
    }

    /** Joins the files written since begin into one file and sends it; null when there is none. */
    private ResponseWrapper send(long begin, long end, String url) {
        flush(true);
        File[] files = dir.listFiles();
        File pack = new File(cacheDir, "hlog_upload_" + end + ".log");
        boolean any = false;
        try (OutputStream out = new FileOutputStream(pack)) {
            for (File f : files == null ? new File[0] : files) {
                if (f.isFile() && f.lastModified() >= begin) {
                    Files.copy(f.toPath(), out);
                    any = true;
                }
            }
        } catch (IOException e) {
            Log.w("Logger", "pack failed: " + e.getMessage());
            any = false;
        }
        try {
            return any ? config.httpDelegate.uploadFile(url, pack) : null;
        } catch (IOException e) {
            return null;
        } finally {
            pack.delete();
        }
    }

    private String duid() {
        return config.openIdProvider == null ? "" : config.openIdProvider.getDuid();
    }

    private static String url(String server, String path, Object... params) {
        Uri.Builder builder = Uri.parse(server).buildUpon().appendPath(path);
        for (int i = 0; i < params.length; i += 2) {
            builder.appendQueryParameter((String) params[i], String.valueOf(params[i + 1]));
        }
        return builder.build().toString();
    }

    private static void background(Runnable task) {
        Thread thread = new Thread(task, "hlog-upload");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void write(int level, String tag, String msg, boolean showTime) {
        if (sDebug && level >= consoleLogLevel) {
            Log.println(level + 1, tag == null ? "" : tag, msg == null ? "null" : msg);
        }
        if (level < fileLogLevel) {
            return;
        }
        Date now = new Date();
        try {
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
            if (!day.equals(writerDay)) {
                if (writer != null) {
                    writer.close();
                }
                dir.mkdirs();
                writer = new FileWriter(new File(dir, (config.processName == null ? config.tracePkg : config.processName) + "_" + day + ".log"), true);
                writerDay = day;
            }
            String time = showTime ? new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.US).format(now) : "";
            writer.write(time + LEVELS.charAt(level) + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w("Logger", "write failed: " + e.getMessage());
        }
    }

    private class SimpleLog implements ISimpleLog {
        public void v(String tag, String msg) { write(1, tag, msg, true); }
        public void v(String tag, String msg, boolean showTime) { write(1, tag, msg, showTime); }
        public void d(String tag, String msg) { write(2, tag, msg, true); }
        public void d(String tag, String msg, boolean showTime) { write(2, tag, msg, showTime); }
        public void i(String tag, String msg) { write(3, tag, msg, true); }
        public void i(String tag, String msg, boolean showTime) { write(3, tag, msg, showTime); }
        public void w(String tag, String msg) { write(4, tag, msg, true); }
        public void w(String tag, String msg, boolean showTime) { write(4, tag, msg, showTime); }
        public void e(String tag, String msg) { write(5, tag, msg, true); }
        public void e(String tag, String msg, boolean showTime) { write(5, tag, msg, showTime); }
    }

    public static class Builder {
        private IHttpDelegate httpDelegate;
        private String logFilePath;
        private int fileLogLevel;
        private int consoleLogLevel;
        private int fileExpireDays = 7;
        private String tracePkg;
        private String processName;
        private Settings.IOpenIdProvider openIdProvider;

        public Builder withHttpDelegate(IHttpDelegate delegate) {
            httpDelegate = delegate;
            return this;
        }

        public Builder logFilePath(String path) {
            logFilePath = path;
            return this;
        }

        public Builder fileLogLevel(int level) {
            fileLogLevel = level;
            return this;
        }

        public Builder consoleLogLevel(int level) {
            consoleLogLevel = level;
            return this;
        }

        public Builder fileExpireDays(int days) {
            fileExpireDays = days;
            return this;
        }

        public Builder setTracePkg(String pkg) {
            tracePkg = pkg;
            return this;
        }

        public Builder setProcessName(String name) {
            processName = name;
            return this;
        }

        public Builder setOpenIdProvider(Settings.IOpenIdProvider provider) {
            openIdProvider = provider;
            return this;
        }

        public Logger create(Context context) {
            return new Logger(this, context);
        }
    }
}
