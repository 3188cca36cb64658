/*
 * Feed component contract whose only method hands out an IRecordManager to callers.
 */
package com.oplus.feed.component.track;

import com.oplus.feed.base.track.IRecordManager;
import com.oplus.feed.component.IFeedComponent;

/**
 * 埋点的组件接口，只定义
 */
public interface ITrackComponent extends IFeedComponent{
    IRecordManager getRecordManager();
}
