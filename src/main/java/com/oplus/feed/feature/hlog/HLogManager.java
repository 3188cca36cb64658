/*
 * Serves as the app-wide log proxy: a lazily created singleton that routes writes, flushes and
 * duration reports to its HLogDelegate. init builds the Logger and, only when that succeeds, asks
 * the upload service whether logs are wanted. If so, it starts an upload whose result is logged
 * through UploaderListenerImpl. log maps byte levels 2 to 5 onto debug through error and sends
 * everything else to verbose. The app name, trace tag and other identifiers are read from the
 * static Config.AppInfo fields at call time.
 */
package com.oplus.feed.feature.hlog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.feed.base.log.ILogProxy;
import com.oplus.feed.component.log.ILogComponent;
import com.oplus.feed.feature.hlog.config.Config;
import com.oplus.log.uploader.ResponseWrapper;
import com.oplus.log.uploader.UploadManager;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

public class HLogManager implements ILogComponent, ILogProxy {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    public static volatile HLogManager instance;

    public final HLogDelegate delegate = new HLogDelegate();

    /**
     * Lets the anonymous listener in checkUploadNeeded reach the delegate of the enclosing
     * manager.
     */
    public static HLogDelegate getDelegate(HLogManager manager) {
        return manager.delegate;
    }

    public static HLogManager getInstance() {
        if (instance == null) {
            synchronized (HLogManager.class) {
                if (instance == null) {
                    instance = new HLogManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean init(@NonNull Context app) {
        delegate.initLogger(app);
        // Returns false and skips the upload check when the Logger could not be created.
        if (delegate.isLoggerMissing()) {
            return false;
        }
        checkUploadNeeded();
        return true;
    }

    @NonNull
    @Override
    public ILogProxy getLogProxy() {
        return getInstance();
    }

    public final void checkUploadNeeded() {
        log("HLogManager", "check upload");
        String appName = Config.AppInfo.appName;
        String traceTag = Config.AppInfo.traceTag;
        delegate.checkUpload(appName, traceTag, new UploadManager.UploadCheckerListener() {
            @Override
            public void onNeedUpload(UserTraceConfigDto userTraceConfigDto) {
                // A null config from the service is logged and ends the flow without an upload.
                if (userTraceConfigDto == null) {
                    log("HLogManager", "HLog need upload but UserTraceConfigDto is null");
                    return;
                }
                log("HLogManager", "need upload:" + userTraceConfigDto);
                getDelegate(HLogManager.this).upload(appName, traceTag, userTraceConfigDto, new UploaderListenerImpl());
            }

            @Override
            public void onDontNeedUpload(String msg) {
                log("HLogManager", "no need upload:" + msg);
            }
        });
    }

    @Override
    public void log(byte level, @Nullable String tag, @Nullable String msg, boolean showTime) {
        switch (level) {
            case 4:
                delegate.w(tag, msg, showTime);
                break;

            case 5:
                delegate.e(tag, msg, showTime);
                break;

            case 3:
                delegate.i(tag, msg, showTime);
                break;

            case 2:
                delegate.d(tag, msg, showTime);
                break;

            // Level 1 and any unknown value, such as 0 or 9, are written as verbose.
            default:
                delegate.v(tag, msg, showTime);
                break;
        }
    }

    public void log(@Nullable String tag, @Nullable String msg) {
        logVerbose(tag, msg);
    }

    public void logVerbose(String tag, String msg) {
        log((byte) 1, tag, msg, true);
    }

    public void logError(String tag, String msg) {
        log((byte) 5, tag, msg, true);
    }


    @Override
    public void flush(boolean flush) {
        delegate.flush(flush);
    }

    @Override
    public void logDuration(long duration, @Nullable String msg, boolean isReal) {
        long nowTime = System.currentTimeMillis();
        // Duration counts hours: 2 gives 7,200,000 ms, so the window is the last two hours; zero
        // or negative falls back to one hour.
        long range = duration > 0L ? 3600000L * duration : 3600000L;
        // Spaces become underscores, so "cold start" is sent as "cold_start"; null stays null.
        String taskName = msg != null ? msg.replace(" ", "_") : msg;
        // The report covers the window ending now, with appId passed as the trace id and appSecret
        // as the sign.
        delegate.reportUpload(Config.AppInfo.appName, Config.AppInfo.userId, nowTime - range, nowTime,
                isReal, Config.AppInfo.traceTag, Config.AppInfo.appId, taskName, Config.AppInfo.appSecret,
                new UploadManager.ReportUploaderListener() {
                    @Override
                    public void onReporterSuccess(ResponseWrapper response) {
                        log("HLogManager", "onReporterSuccess:" + response.getMessage());
                    }

                    @Override
                    public void onReporterFailed(String failMessage, UploadManager.ReportBody reportBody) {
                        logError("HLogManager", "onReporterFailed:[" + failMessage + "],[" + reportBody.toString() + "]");
                    }
                });
    }

    /**
     * Only logs the upload outcome: a failure is written at error level, a success at verbose.
     */
    public class UploaderListenerImpl implements UploadManager.UploaderListener {

        private UploaderListenerImpl() {
        }

        @Override
        public void onUploaderFailed(String failMessage) {
            logError("HLogManager", "check upload onUploaderFailed:" + failMessage);
        }

        @Override
        public void onUploaderSuccess() {
            log("HLogManager", "check upload onUploaderSuccess");
        }

    }

}
