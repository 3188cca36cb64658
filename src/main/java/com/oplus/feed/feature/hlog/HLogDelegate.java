/*
 * Wraps one logging-library Logger and forwards writes, flushes and log uploads to it. Each call
 * is a no-op until initLogger has built that Logger. createLogger sets up file output under the
 * app's files directory with a seven-day expiry, an HTTP delegate for the network side and an
 * identity provider. Upload requests install a wrapping listener on the Logger just before
 * starting, so the result reaches the caller's listener. Every write method first sets the file
 * and console levels to its own level, so the last call decides the threshold.
 */
package com.oplus.feed.feature.hlog;

import android.content.Context;
import android.util.Log;

import com.oplus.feed.base.utils.ProcessUtils;
import com.oplus.feed.feature.hlog.config.HLogHttpDelegate;
import com.oplus.feed.feature.hlog.config.HLogOpenIDProvider;
import com.oplus.feed.feature.hlog.config.HLogReportUploaderListener;
import com.oplus.feed.feature.hlog.config.HLogUploaderListener;
import com.oplus.log.ISimpleLog;
import com.oplus.log.Logger;
import com.oplus.log.uploader.UploadManager;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;

class HLogDelegate implements ISimpleLog {

    /**
     * Null until initLogger succeeds; every other method checks it through isLoggerMissing.
     */
    public Logger logger;

    public HLogDelegate() {
    }

    public boolean isLoggerMissing() {
        return logger == null;
    }

    /**
     * Builds the Logger only once; later calls keep the existing one but still turn the library's
     * debug mode off.
     */
    public void initLogger(Context context) {
        Logger.setDebug(false);
        if (logger == null) {
            logger = createLogger(context);
            if (isLoggerMissing()) {
                Log.e("HLogManager", "HLog create Logger fail");
            }
        }
    }

    public void flush(boolean flush) {
        if (isLoggerMissing()) {
            return;
        }
        logger.flush(flush);
    }

    public void checkUpload(String appName, String traceTag, UploadManager.UploadCheckerListener uploadCheckListener) {
        if (isLoggerMissing()) {
            return;
        }
        logger.checkUpload(appName, traceTag, uploadCheckListener);
    }

    public void upload(String appName, String traceTag, UserTraceConfigDto userTraceConfigDto,
                UploadManager.UploaderListener uploaderListener) {
        if (isLoggerMissing()) {
            return;
        }
        // A null config means nothing is uploaded and the listener is never called.
        if (userTraceConfigDto != null) {
            // A force value of 1 marks a real upload; any other value, such as 0, passes false.
            boolean isReal = userTraceConfigDto.getForce() == 1;
            // The listener is set before upload starts so the outcome is routed through the
            // wrapper to uploaderListener.
            logger.setUploaderListener(new HLogUploaderListener(logger, uploaderListener));
            logger.upload(appName, String.valueOf(userTraceConfigDto.getTraceId()),
                    userTraceConfigDto.getBeginTime(),
                    userTraceConfigDto.getEndTime(),
                    isReal,
                    traceTag);
        }
    }

    public void reportUpload(String appName, String userId, long startTime, long endTime, boolean isReal,
                      String traceTag, String traceId, String taskName,
                      String sign, UploadManager.ReportUploaderListener reportUploaderListener) {
        if (isLoggerMissing()) {
            return;
        }
        logger.setReporterListener(new HLogReportUploaderListener(logger, reportUploaderListener));
        logger.reportUpload(appName, userId, startTime, endTime,
                isReal, traceTag, traceId, taskName, sign);
    }

    public final Logger createLogger(Context context) {
        // Logs go to a directory named .log inside the app's private files directory.
        String logFilePath = new File(context.getFilesDir().getPath(), ".log").getPath();
        String tracePkg = context.getApplicationContext().getPackageName();
        String processName = ProcessUtils.getProcessName(context);
        return Logger.newBuilder()
                .withHttpDelegate(new HLogHttpDelegate())
                .logFilePath(logFilePath)
                .fileLogLevel(1)
                .consoleLogLevel(1)
                .fileExpireDays(7)
                .setTracePkg(tracePkg)
                .setProcessName(processName)
                .setOpenIdProvider(new HLogOpenIDProvider(context))
                .create(context);
    }

    @Override
    public void v(String tag, String content) {
        // Short forms pass showTime as true.
        v(tag, content, true);
    }

    @Override
    public void v(String tag, String content, boolean showTime) {
        if (isLoggerMissing()) {
            return;
        }
        // Setting both levels to the call's own level before writing keeps the message from
        // falling below a threshold left by an earlier, higher-level call.
        logger.setFileLogLevel(1);
        logger.setConsoleLogLevel(1);
        logger.getSimpleLog().v(tag, content, showTime);
    }

    @Override
    public void d(String tag, String content) {
        d(tag, content, true);
    }

    @Override
    public void d(String tag, String content, boolean showTime) {
        if (isLoggerMissing()) {
            return;
        }
        // Debug is level 2, one above verbose.
        logger.setFileLogLevel(2);
        logger.setConsoleLogLevel(2);
        logger.getSimpleLog().d(tag, content, showTime);
    }

    @Override
    public void i(String tag, String content) {
        i(tag, content, true);
    }

    @Override
    public void i(String tag, String content, boolean showTime) {
        if (isLoggerMissing()) {
            return;
        }
        logger.setFileLogLevel(3);
        logger.setConsoleLogLevel(3);
        logger.getSimpleLog().i(tag, content, showTime);
    }

    @Override
    public void w(String tag, String content) {
        w(tag, content, true);
    }

    @Override
    public void w(String tag, String content, boolean showTime) {
        if (isLoggerMissing()) {
            return;
        }
        logger.setFileLogLevel(4);
        logger.setConsoleLogLevel(4);
        logger.getSimpleLog().w(tag, content, showTime);
    }

    @Override
    public void e(String tag, String content) {
        e(tag, content, true);
    }

    @Override
    public void e(String tag, String content, boolean showTime) {
        if (isLoggerMissing()) {
            return;
        }
        // Error is level 5, the highest used here.
        logger.setFileLogLevel(5);
        logger.setConsoleLogLevel(5);
        logger.getSimpleLog().e(tag, content, showTime);
    }

}
