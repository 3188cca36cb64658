/*
 * Receives notice when the floating view is attached or clicked.
 */
package com.nearme.jumper.backflow;

public interface IStatCallBack {

    /**
     * 添加浮标的回调
     */
    void onFloatAttached();

    /**
     * 浮标点击回调
     */
    void onFloatClicked();

}
