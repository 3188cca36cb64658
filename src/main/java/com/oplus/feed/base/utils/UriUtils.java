/*
 * Derives a download file name from a Content-Disposition header, a URL and a MIME type, and
 * URL-encodes values. getFileName prefers the name parsed by parseContentDisposition, falls back
 * to the last URL path segment and then to downloadfile, and finally picks the extension with
 * Android's MimeTypeMap.
 */
package com.oplus.feed.base.utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 统一处理Uri相关的工具类
 */
public class UriUtils {
    /**
     * Group 2 holds the plain filename; groups 3 and 4 hold
     * the charset and the encoded value of filename*.
     */
    public static final Pattern contentDispositionPattern = Pattern.compile("attachment(?:;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1)?(?:;\\s*filename\\s*\\*\\s*=\\s*([^']*)'[^']*'([^']*))?\\s*$", Pattern.CASE_INSENSITIVE);

    public static final String getFileName(String url, @Nullable String contentDisposition, @Nullable String mimeType) {
        String filename = null;
        String extension = null;
        if (contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                // Keeps only the part after the last slash, so dir/report.pdf becomes report.pdf;
                // a name without a slash is kept whole.
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        int dotIndex;
        if (filename == null) {
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                dotIndex = decodedUrl.indexOf('?');
                if (dotIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, dotIndex);
                }

                if (!decodedUrl.endsWith("/")) {
                    dotIndex = decodedUrl.lastIndexOf('/') + 1;
                    if (dotIndex > 0) {
                        filename = decodedUrl.substring(dotIndex);
                    }
                }
            }
        }

        if (filename == null) {
            filename = "downloadfile";
        }

        // The extension starts at the first dot, but its MIME lookup uses the text after the last
        // dot, so archive.tar.gz keeps .tar.gz when the type agrees.
        dotIndex = filename.indexOf('.');
        if (dotIndex < 0) {
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }

            // Without a usable mapping, text/html gives .html, any other text type gives .txt, and
            // everything else, including a null type, gives .bin; so readme with no type becomes
            // readme.bin.
            if (extension == null) {
                if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
        } else {
            if (mimeType != null) {
                int i = filename.lastIndexOf('.');
                String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(i + 1));
                // Replaced only when the map knows the current extension and its type differs from
                // mimeType. For example, photo.png sent as image/jpeg takes the map's extension
                // for image/jpeg, while an unmapped mimeType keeps the original.
                if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (extension != null) {
                        extension = "." + extension;
                    }
                }
            }

            if (extension == null) {
                extension = filename.substring(dotIndex);
            }

            filename = filename.substring(0, dotIndex);
        }

        return filename + extension;
    }

    public static String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = contentDispositionPattern.matcher(contentDisposition);
            // find() lets text come before attachment, but the pattern must run to the end of the
            // string. A header without attachment, such as an inline one, yields null, and a bare
            // attachment returns the null group 2.
            if (m.find()) {
                String charset = m.group(3);
                String encodedFileName = m.group(4);
                if (charset != null && encodedFileName != null) {
                    try {
                        // filename* takes precedence over filename. An empty charset defaults to
                        // UTF-8; an unsupported or illegal one, or a malformed escape, falls back to
                        // group 2, which may be null.
                        return URLDecoder.decode(encodedFileName, charset.isEmpty() ? "UTF-8" : charset);
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        // Ignore
                    }
                }

                return m.group(2);
            }
        } catch (IllegalStateException ignored) {
        }

        return null;
    }
    public static String urlEncode(Object obj) {
        // null becomes an empty string; otherwise UTF-8 form encoding is used, so a b&c becomes
        // a+b%26c, and any failure other than an unsupported encoding also yields an empty string.
        if (obj != null) {
            try {
                return URLEncoder.encode(obj.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                return obj.toString();
            } catch (Throwable t) {
                return "";
            }
        } else {
            return "";
        }
    }
}
