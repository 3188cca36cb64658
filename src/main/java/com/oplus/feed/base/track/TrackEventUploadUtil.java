/*
 * Routes tracking events to an IRecordManager through a singleton created on first use. Until init
 * supplies a manager, uploadEvent queues each event with the common params already merged in. The
 * first uploadEvent after init replays the queue in order and then records the current event.
 * Common params from addCommonParam are copied into each event map, overwriting keys of the same
 * name.
 */
package com.oplus.feed.base.track;

import android.app.Application;
import android.text.TextUtils;

import com.oplus.feed.base.bean.TrackDataBean;
import com.oplus.feed.base.log.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackEventUploadUtil {

    public Map<String, String> commonParams;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    public static volatile TrackEventUploadUtil instance;

    public IRecordManager recordManager;
    public CopyOnWriteArrayList<TrackDataBean> cachedEvents;

    public static TrackEventUploadUtil getInstance() {
        if (instance == null) {
            synchronized (TrackEventUploadUtil.class) {
                if (instance == null) {
                    instance = new TrackEventUploadUtil();
                }
            }
        }
        return instance;
    }


    public TrackEventUploadUtil() {
        commonParams = new HashMap<>();
        //cache to local
        cachedEvents = new CopyOnWriteArrayList<>();
    }

    public void addCommonParam(String key, String value) {
        // Applies to events uploaded afterward; events already queued keep the values merged when
        // they were queued.
        commonParams.put(key, value);
        LogUtils.logVerbose("TrackEventUploadUtil", "add commonParam");
    }

    /**
     * 公共参数需要调用addCommonParam进行添加
     * 上报内容扩展参数和具体event对应就可以了
     */
    public void uploadEvent(String category, String eventName, Map<String, Object> map) {
        LogUtils.logVerbose("TrackEventUploadUtil", "eventUpload category=" + category + "    eventName=" + eventName + "  map=" + map);

        if (recordManager != null) {
            //process cached data
            if (cachedEvents != null && cachedEvents.size() > 0) {

                // Queued events are replayed in arrival order before the current one. Each is taken
                // out of the queue as it is replayed, so one queued meanwhile waits for the next
                // replay and a concurrent replay does not record it twice.
                for (TrackDataBean cached : cachedEvents) {
                    if (cachedEvents.remove(cached)) {
                        recordManager.recordEvent(cached.getCategory(), cached.getEventName(), cached.getMap());
                    }
                }
            }

            // Replayed events skip this check, but a new event with an empty category or name is
            // only logged, never recorded. The caller's map is modified in place, not copied.
            if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(eventName)) {
                map.putAll(commonParams);
                recordManager.recordEvent(category, eventName, map);
            } else {
                LogUtils.logVerbose("TrackEventUploadUtil", "category or eventName is null");
            }

        } else {

            LogUtils.logVerbose("TrackEventUploadUtil", "IRecordManager is null ,because track sdk has no init,cache track data");

            TrackDataBean dataInfo = new TrackDataBean();
            dataInfo.setCategory(category);
            dataInfo.setEventName(eventName);

            // Both branches store the caller's map object itself, so its later edits show in the
            // replay; common params are merged first when any exist.
            if (commonParams.size() > 0) {
                map.putAll(commonParams);
                dataInfo.setMap(map);
            } else {
                dataInfo.setMap(map);
            }
            cachedEvents.add(dataInfo);
        }

    }

    /**
     * 业务方的sdk进行初始化
     */
    public void init(Application application, IRecordManager manager, TrackConfig config) {
        this.recordManager = manager;
        if (recordManager != null) {
            // init does not replay the queue; queued events go out with the next uploadEvent call.
            manager.init(application, config);
        } else {
            throw new IllegalArgumentException("IRecordManager is null");
        }
    }


}
