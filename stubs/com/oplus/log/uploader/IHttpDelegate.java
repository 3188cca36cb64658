package com.oplus.log.uploader;

import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the log SDK's transport interface (com.oplus.log.uploader.IHttpDelegate): the app makes the
 * requests the logger asks for.
 */
public interface IHttpDelegate {
    UserTraceConfigDto checkUpload(String url) throws IOException;

    ResponseWrapper uploadCode(String url) throws IOException;

    ResponseWrapper uploadFile(String url, File file) throws IOException;
}
