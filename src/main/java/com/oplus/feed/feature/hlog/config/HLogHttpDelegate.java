/*
 * Carries out the network side of log uploading for the logging library with plain
 * HttpURLConnection calls. checkUpload fetches a JSON upload config by GET and parses it with
 * Gson. uploadCode sends an empty POST and reports only the status code. uploadFile streams a file
 * as an octet-stream POST body and returns the status with the response text. Each method catches
 * its own exceptions and falls back to null or an empty result instead of throwing.
 */
package com.oplus.feed.feature.hlog.config;

import com.google.gson.Gson;
import com.oplus.log.Logger;
import com.oplus.log.uploader.IHttpDelegate;
import com.oplus.log.uploader.ResponseWrapper;
import com.usertrace.cdo.usertrace.domain.dto.UserTraceConfigDto;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HLogHttpDelegate implements IHttpDelegate {

    @Override
    public UserTraceConfigDto checkUpload(String uploadUrl) throws IOException {
        // 网络请求 获取是否需要上传日志
        String content = "";
        // On any failure content stays empty, and Gson returns null for empty input, so callers
        // get null rather than an exception.
        try {
            URL url = new URL(uploadUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Only the connect step is bounded at 5 seconds; no read timeout is set here.
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Accept", "application/json");
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                String line;
                // Line breaks are dropped as lines are joined; the result is parsed as one JSON
                // text.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                content = stringBuilder.toString();
            }
            connection.disconnect();
        } catch (Exception e) {
            // Stack traces are printed only when the library's debug flag is on, which
            // HLogDelegate turns off.
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
        Gson gson = new Gson();
        return gson.fromJson(content, UserTraceConfigDto.class);
    }

    @Override
    public ResponseWrapper uploadCode(String urlParams) throws IOException {

        try {
            URL url = new URL(urlParams);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.connect();
            // getResponseCode sends the request and waits for the reply; no body is written.
            return new ResponseWrapper(conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ResponseWrapper uploadFile(String urlParams, File file) throws IOException {
        // A null or missing file yields null without opening a connection.
        if (file == null || !file.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            URL url = new URL(urlParams);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 允许输入输出流
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // 不允许使用缓存
            conn.setUseCaches(false);
            // 请求方式
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Accept", "application/json");
            try (DataOutputStream dos = new DataOutputStream(conn.getOutputStream())) {
                // Copies the file in 1024-byte chunks; read returns -1 at end of file.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, len);
                }
                dos.flush();
            }
            String response = "";
            try (InputStream is = conn.getInputStream()) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                response = builder.toString();
            } catch (Exception e) {
                response = e.getMessage();
                e.printStackTrace();
            }
            fis.close();
            return new ResponseWrapper(conn.getResponseCode(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when opening, writing or reading the status threw.
        return null;
    }

}
