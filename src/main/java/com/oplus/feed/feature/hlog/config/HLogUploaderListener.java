/*
 * Forwards one log upload's failure or success to the wrapped listener, then removes the uploader
 * listener from the Logger so the wrapper serves one upload only.
 */
package com.oplus.feed.feature.hlog.config;

import com.oplus.log.Logger;
import com.oplus.log.uploader.UploadManager;

public class HLogUploaderListener implements UploadManager.UploaderListener {

    public final Logger logger;
    public final UploadManager.UploaderListener listener;

    public HLogUploaderListener(Logger logger, UploadManager.UploaderListener listener) {
        this.logger = logger;
        // HLogDelegate sets this wrapper on the Logger right after construction, replacing the
        // inner listener set here.
        this.logger.setUploaderListener(listener);
        this.listener = listener;
    }

    @Override
    public void onUploaderFailed(String failMessage) {
        this.listener.onUploaderFailed(failMessage);
        this.logger.setUploaderListener(null);
    }

    @Override
    public void onUploaderSuccess() {
        this.listener.onUploaderSuccess();
        this.logger.setUploaderListener(null);
    }
}
