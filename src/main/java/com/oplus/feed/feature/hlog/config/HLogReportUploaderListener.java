/*
 * Passes a report upload's outcome to the wrapped listener, then clears the Logger's reporter
 * listener so the wrapper serves one report only. The constructor registers the inner listener on
 * the Logger, and HLogDelegate replaces it with this wrapper right afterwards.
 */
package com.oplus.feed.feature.hlog.config;

import com.oplus.log.Logger;
import com.oplus.log.uploader.ResponseWrapper;
import com.oplus.log.uploader.UploadManager;

public class HLogReportUploaderListener implements UploadManager.ReportUploaderListener {

    public final Logger logger;
    public final UploadManager.ReportUploaderListener listener;

    public HLogReportUploaderListener(Logger logger, UploadManager.ReportUploaderListener listener) {
        this.logger = logger;
        this.logger.setReporterListener(listener);
        this.listener = listener;
    }

    @Override
    public void onReporterSuccess(ResponseWrapper response) {
        this.listener.onReporterSuccess(response);
        // Cleared after forwarding, so the next report starts with no listener set.
        this.logger.setReporterListener(null);
    }

    @Override
    public void onReporterFailed(String failMessage, UploadManager.ReportBody reportBody) {
        this.listener.onReporterFailed(failMessage, reportBody);
        this.logger.setReporterListener(null);
    }
}
