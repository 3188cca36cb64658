/*
 * Builds parameter maps for notification analytics and uploads them through TrackEventUploadUtil.
 * Click and display events go under category 103 and push errors under 108. push_from is chosen
 * from the entity's push-info type, and remote pushes also carry their push id. Click events take
 * their event id from the caller, display events use 3001 on success and 3008 otherwise, and push
 * errors take 8001 or 8002 from the push callback service.
 */
package com.oplus.feed.feature.opush.utils;

import android.text.TextUtils;

import com.oplus.feed.base.track.LaunchManager;
import com.oplus.feed.base.track.TrackEventUploadUtil;
import com.oplus.feed.feature.opush.notification.NotificationEntity;

import java.util.HashMap;

public class NotificationStatUtil {
    /**
     * The enter_id values: 2 for normal sources and 4 for local_tips; the PUSH_FROM codes below
     * are matched to push-info types.
     */
    public static int ENTER_NORMAL = 2;
    public static int ENTER_LOCAL_TIPS = 4;
    public static int PUSH_FROM_REMOTE = 1;
    public static int PUSH_FROM_DAILY_FORTUNE = 2;
    public static int PUSH_FROM_DESKTOP_BADGE = 3;
    public static int PUSH_FROM_OTHERS = 6;

    public static void trackNotificationClick(NotificationEntity entity, String eventId) {
        // enterId stays 0 when the entity has no source type.
        int enterId = 0;
        String sourceType = entity.getSourceType();
        if (!TextUtils.isEmpty(sourceType)) {
            if (sourceType.equalsIgnoreCase("local_tips")) {
                enterId = ENTER_LOCAL_TIPS;
            } else {
                enterId = ENTER_NORMAL;
            }
        }
        String pushType = TextUtils.isEmpty(entity.getPictureUrl()) ? "text" : "pic";
        HashMap<String, Object> map = new HashMap<>();
        map.put("enter_id", enterId);
        // push_id is added only for remote pushes; for other types the key is left out.
        if ("remote".equals(entity.getPushInfo().getType())) {
            map.put("push_id", entity.getPushInfo().getPushId());
        }
        // pushFrom stays 0 for types not listed here, including local_others, which the display
        // event maps to 6.
        int pushFrom = 0;
        if ("remote".equals(entity.getPushInfo().getType())) {
            pushFrom = PUSH_FROM_REMOTE;
        } else if ("local_daily_fortune".equals(entity.getPushInfo().getType())) {
            pushFrom = PUSH_FROM_DAILY_FORTUNE;
        } else if ("local_desktop_badge".equals(entity.getPushInfo().getType())) {
            pushFrom = PUSH_FROM_DESKTOP_BADGE;
        }
        map.put("opt_obj", entity.getExtraData());
        map.put("push_type", pushType);
        map.put("push_from", pushFrom);
        TrackEventUploadUtil.getInstance().uploadEvent("103", eventId, map);
    }

    public static void trackPushError(int errorCode, String message, String eventId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", errorCode);
        map.put("msg", message);
        map.put("type", "push");
        TrackEventUploadUtil.getInstance().uploadEvent("108", eventId, map);
    }

    public static void trackNotificationDisplay(boolean isSuccess, NotificationEntity entity) {
        String pushType = TextUtils.isEmpty(entity.getPictureUrl()) ? "text" : "pic";
        HashMap<String, Object> statParamsMap = new HashMap<>();
        // Unlike the click event, enter_id here is always the string "2" whatever the source type,
        // and the same value is also stored as LaunchManager's enter id.
        statParamsMap.put("enter_id", "2");
        statParamsMap.put("opt_obj", entity.getExtraData());
        LaunchManager.setEnterId("2");
        String pushSource = entity.getPushInfo().getType();
        // A switch on a String throws NullPointerException for a null type, whereas the click
        // path's equals checks accept null; unknown types leave push_from out of the map.
        switch (pushSource) {
            case "local_desktop_badge":
                statParamsMap.put("push_from", PUSH_FROM_DESKTOP_BADGE);
                break;
            case "local_others":
                statParamsMap.put("push_from", PUSH_FROM_OTHERS);
                break;
            case "remote":
                statParamsMap.put("push_from", PUSH_FROM_REMOTE);
                statParamsMap.put("push_id", entity.getPushInfo().getPushId());
                break;
            case "local_daily_fortune":
                statParamsMap.put("push_from", PUSH_FROM_DAILY_FORTUNE);
                break;
            default:
                break;
        }
        statParamsMap.put("push_type", pushType);
        // Both outcomes send the same map and differ only in event id.
        if (isSuccess) {
            TrackEventUploadUtil.getInstance().uploadEvent("103", "3001", statParamsMap);
        } else {
            TrackEventUploadUtil.getInstance().uploadEvent("103", "3008", statParamsMap);
        }
    }
}
