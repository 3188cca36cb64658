/*
 * Copies a native library out of the app's own APK into a given file. extractLibrary opens the APK
 * named by the application's sourceDir and looks up lib/<abi>/<libName> for each abi in the given
 * order. It streams the first match into the destination with copyStream and closes the streams
 * through closeQuietly. Progress and final failure go to the optional tracer, while a missing APK
 * or a missing entry ends the call with a RuntimeException. The zip file is closed in the outer
 * finally, whatever the outcome.
 */
package com.oplus.feed.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * APK lib installer.
 */
class ApkLibInstaller {
    /**
     * Swallows a close failure so that cleanup in a finally block cannot replace the result or
     * exception already in flight; a null argument is simply ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                return;
            }
        }
    }

    /**
     * Copies in reads of up to 4096 bytes until end of stream and returns the total, so a
     * 10000-byte entry returns 10000. It flushes the output but closes neither stream, which stays
     * the caller's job.
     */
    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        int bufSize = 4096;
        long total = 0;
        byte[] bytes = new byte[bufSize];

        int count;
        while ((count = in.read(bytes)) != -1) {
            out.write(bytes, 0, count);
            total += count;
        }

        out.flush();
        return total;
    }

    /**
     * Extracts the library from the lib folder of the source apk into the destination file,
     * trying the given abis in order, with up to three attempts.
     */
    public static void extractLibrary(Context context, String[] abis, String libName, File destLibFile, SoLoader.ITracer tracer) {
        ZipFile zipFile = null;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            int i = 0;

            // Makes up to three tries at opening the APK; the first success breaks out, and an
            // IOException just moves on to the next try.
            for (ApplicationInfo appInfo = context.getApplicationInfo(); i < 3; ++i) {
                try {
                    zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ignored) {
                }
            }

            // All three opens failed, so there is nothing to extract from.
            if (zipFile == null) {
                throw new RuntimeException("Fail to find source apk file for " + libName);
            }

            i = 0;

            // The label lets a successful copy leave the whole retry loop from inside the nested
            // try; i counts attempts, and every failed path increments it before looping.
            attempts:
            while (true) {
                String currentTryPath;
                ZipEntry zipLibEntry;
                // After three failed attempts the failure is only traced and the method returns
                // normally, leaving whatever the destination file holds.
                if (i >= 3) {
                    if (tracer != null) {
                        tracer.trace(2, "Fail to extract lib from apk for " + libName);
                    }
                    break;
                }

                int abiCount = abis.length;
                int abiIndex = 0;

                zipLibEntry = null;
                currentTryPath = null;

                // Abis are tried in array order and the first one whose entry exists wins; with an
                // empty abis array both the entry and the path stay null.
                while (abiIndex < abiCount) {
                    String abi = abis[abiIndex];
                    currentTryPath = "lib" + File.separatorChar + abi + File.separatorChar + libName;
                    zipLibEntry = zipFile.getEntry(currentTryPath);
                    if (zipLibEntry != null) {
                        break;
                    }

                    ++abiIndex;
                }

                if (currentTryPath != null && tracer != null) {
                    tracer.trace(0, "Trying to load so from apk file:" + currentTryPath);
                }

                // A missing entry is not retried: the exception carries the last path tried, or
                // just libName when abis was empty.
                if (zipLibEntry == null) {
                    if (currentTryPath != null) {
                        throw new RuntimeException(currentTryPath);
                    }

                    throw new RuntimeException(libName);
                }

                if (tracer != null) {
                    tracer.trace(0, "Extracting...:" + currentTryPath);
                }

                long fileSize = 0;
                boolean extractSuccessfully = false;

                try {
                    // If the file is absent and cannot be created, the attempt counts as failed;
                    // an IOException from createNewFile lands in the outer catch with the same
                    // effect.
                    if (!destLibFile.exists() && !destLibFile.createNewFile()) {
                        ++i;
                        continue;
                    }

                    try {
                        in = zipFile.getInputStream(zipLibEntry);
                        out = new FileOutputStream(destLibFile);
                        fileSize = copyStream(in, out);
                        // Forces the written bytes to disk before the size check, so that
                        // destLibFile.length() reflects what was really stored.
                        out.getFD().sync();
                        // Success needs the file length to equal the copied count, for example
                        // 20480 copied and 20480 on disk; any mismatch or copy exception leaves
                        // extractSuccessfully false, and the next attempt overwrites the file.
                        if (fileSize == destLibFile.length()) {
                            extractSuccessfully = true;
                        }
                    } catch (FileNotFoundException ignored) {
                    } catch (IOException ignored) {
                    } finally {
                        closeQuietly(in);
                        closeQuietly(out);
                    }
                    if (extractSuccessfully) {
                        // Read and execute are granted to everyone because ownerOnly is false,
                        // while write access is set for the owner only.
                        destLibFile.setReadable(true, false);
                        destLibFile.setExecutable(true, false);
                        destLibFile.setWritable(true);
                        break attempts;
                    }
                } catch (IOException e) {
                    ++i;
                    continue;
                }

                // Reached when the copy threw or the size did not match; moves on to the next
                // attempt.
                ++i;
            }
        } finally {
            // Close failures are ignored so they never mask the RuntimeException thrown above.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
