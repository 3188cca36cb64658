/*
 * Loads a native library and remembers success for the rest of the process. It tries the system
 * loader first and, if that fails, extracts the library from the APK into the app's private lib
 * directory and loads it by absolute path. loadLibrary tracks each name in the shared libStates
 * map: a per-name lock object while idle, installingMarker during an attempt and installedMarker
 * after success. The actual work is handed to installAndLoad, which uses getLibFile, deleteOldLibs
 * and the APK extractor. Messages go to an ITracer, by default one that writes through LogUtils.
 */
package com.oplus.feed.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.feed.base.log.LogUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class SoLoader {

    /**
     * Entries are compared by identity against the two markers and are only read or written while
     * holding the SoLoader.class monitor.
     */
    public static Map<String, Object> libStates;
    public static ITracer defaultTracer;
    public static final Object installedMarker = "install-succ";
    public static final Object installingMarker = "install-ing";

    public static File getLibDir(Context context) {
        return context.getDir("lib", Context.MODE_PRIVATE);
    }

    /**
     * For name foo, mapped to libfoo.so, and abi x86 this gives libfoo.so.x86 in getLibDir; an
     * empty abi gives plain libfoo.so.
     */
    public static File getLibFile(Context context, String name, String abi) {
        String libName = SystemLibLoader.mapLibName(name);

        if (TextUtils.isEmpty(abi)) {
            return new File(getLibDir(context), libName);
        } else {
            return new File(getLibDir(context), (libName + "." + abi));
        }
    }

    public static boolean loadLibrary(Context context, String name, String abi, ITracer tracer) {

        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Trying to load null library");
        }

        if (libStates == null) {
            synchronized (SoLoader.class) {
                if (libStates == null) {
                    libStates = new HashMap<>();
                }
            }
        }

        if (tracer == null) {
            tracer = getDefaultTracer();
        }

        Object lock = null;
        synchronized (SoLoader.class) {
            Object state = libStates.get(name);
            // Seeing installingMarker means an attempt is under way, for example a re-entrant call
            // for the same name from a tracer callback; the call returns false at once instead of
            // waiting.
            if (state == installingMarker) {
                //deepLoop check
                if (tracer != null) {
                    tracer.trace(1, "install " + name + " deepLoop, cannot load the same library in ITracer callback!!");
                }
                return false;
            }
            if (state == installedMarker) {
                return true;
            }
            if (state == null) {
                // The map keeps this exact string instance, so later callers for the same name
                // synchronize on one shared object.
                lock = new StringBuilder().append(name).append("#lock").toString();
                libStates.put(name, lock);
            } else {
                lock = state;
            }
        }

        synchronized (lock) {
            // Rechecked under the per-name lock because a caller that waited here may find the
            // previous holder already succeeded.
            synchronized (SoLoader.class) {
                if (libStates.get(name) == installedMarker) {
                    return true;
                }

                //installing
                libStates.put(name, installingMarker);
            }
            boolean success;
            try {
                success = installAndLoad(context, name, abi, tracer);
            } finally {
                // Runs even if installAndLoad throws, so the name never stays marked as installing
                // and a later call can retry with the same lock.
                synchronized (SoLoader.class) {
                    libStates.put(name, lock);
                }
            }
            if (success) {
                synchronized (SoLoader.class) {
                    libStates.put(name, installedMarker);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Tries System.loadLibrary first. On UnsatisfiedLinkError it extracts the library from the APK
     * into getLibFile's path, only when that file is absent, and then loads it by absolute path.
     * Extraction failures are only traced, so the final load decides the result.
     */
    public static boolean installAndLoad(Context context, String name, String abi, ITracer tracer) {
        //系统load
        try {
            SystemLibLoader.loadSystemLibrary(name);
            return true;
        }catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (tracer != null) {
                tracer.trace(1, "Fail to load " + name + " normally:"+ e.getMessage());
            }
        }

        // 检查并释放文件
        if (context == null) {
            if (tracer != null) {
                tracer.trace(2, "Fail to install " + name + " to Workaround: Context is Null");
            }
            return false;
        }

        File libFile = getLibFile(context, name, abi);
        if (!libFile.exists()) {
            // Removes leftover copies under other abi suffixes before a fresh extraction.
            deleteOldLibs(context, name, abi, false);
            try {
                ApkLibInstaller.extractLibrary(context, SystemLibLoader.getSupportedAbis(), SystemLibLoader.mapLibName(name), libFile, tracer);
            }catch (Throwable throwable) {
                throwable.printStackTrace();
                if (tracer != null) {
                    tracer.trace(2, "install " + name + " to Workaround error:" + throwable.getMessage());
                }
            }
        }

        try {
            SystemLibLoader.loadLibraryPath(libFile.getAbsolutePath());
            if (tracer != null) {
                tracer.trace(1, "install " + name + " loadPath success");
            }
            return true;
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
            if (tracer != null) {
                tracer.trace(2, "install " + name + " loadPath failed:" + ule.getMessage());
            }
            return false;
        }
    }

    //需要加锁保护
    public static void deleteOldLibs(Context context, String name, String abi, boolean deleteCurrent) {

        // Matches by prefix: for foo with abi x86 it keeps libfoo.so.x86 but removes libfoo.so and
        // libfoo.so.arm64-v8a, and deleteCurrent true removes the kept one too. listFiles gives
        // null when the directory cannot be listed, and then nothing is deleted.
        final File libDir = getLibDir(context);
        final File currLibFile = getLibFile(context, name, abi);

        final String libName = SystemLibLoader.mapLibName(name);
        File[] files = libDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(libName);
            }
        });

        if (files == null) {
            return;
        }

        for (File oldFile : files) {
            if (deleteCurrent || !oldFile.getAbsolutePath().equals(currLibFile.getAbsolutePath())) {
                oldFile.delete();
            }
        }
    }

    public interface ITracer {
        void trace(int level, String message);
    }

    public static ITracer getDefaultTracer() {

        if (defaultTracer == null) {
            synchronized (SoLoader.class) {
                if (defaultTracer == null) {
                    defaultTracer = new ITracer() {

                        @Override
                        public void trace(int level, String message) {
                            // Level 0 logs as verbose, 1 as error and 2 as warn; other levels are
                            // dropped.
                            switch (level) {
                                case 0:
                                    LogUtils.logVerbose("SoLoader", message);
                                    break;
                                case 1:
                                    LogUtils.logError("SoLoader", message);
                                    break;
                                case 2:
                                    LogUtils.logWarn("SoLoader", message);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                }
            }
        }

        return defaultTracer;
    }
}
