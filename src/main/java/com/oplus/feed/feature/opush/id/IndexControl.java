package com.oplus.feed.feature.opush.id;

import java.util.Random;

/**
 * 用于管理 OPush 内部各类型通知的 ID。
 * <p>
 * 不同类型通知（常规消息通知、定时通知、本地提示通知）使用分离的 ID 号段，
 * 避免不同类型通知之间的 ID 冲突；部分 ID 在类加载时基于当前时间随机生成。
 * </p>
 */
public class IndexControl {

    // 常规消息通知的 ID
    public static int messageNotificationId = 100;

    // 定时通知的 ID
    public static int scheduledNotificationId  = 100 + 100;

    // 本地提示通知的起始 ID，在定时通知 ID 基础上增加随机偏移
    public static int localTipsNotificationId = new Random(System.currentTimeMillis()).nextInt(10000) + scheduledNotificationId;

    // 随机 ID 基础值，基于当前时间随机化
    public static int randomIdBase = new Random(System.currentTimeMillis()).nextInt(10000) + 50000;

}
