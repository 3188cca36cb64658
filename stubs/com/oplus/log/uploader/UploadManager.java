package com.oplus.log.uploader;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

/**
 * Stand-in for the log SDK's upload types (com.oplus.log.uploader.UploadManager): the listeners of the upload
 * check, the upload and the report, and what a failed report was.
 */
public class UploadManager {
    public interface UploadCheckerListener {
        void onNeedUpload(UserTraceConfigDto config);

        void onDontNeedUpload(String msg);
    }

    public interface UploaderListener {
        void onUploaderFailed(String msg);

        void onUploaderSuccess();
    }

    public interface ReportUploaderListener {
        void onReporterSuccess(ResponseWrapper response);

        void onReporterFailed(String msg, ReportBody body);
    }

    public static class ReportBody {
        private final String query;

        public ReportBody(String query) {
            this.query = query;
        }

        @Override
        public String toString() {
            return query;
        }
    }
}
