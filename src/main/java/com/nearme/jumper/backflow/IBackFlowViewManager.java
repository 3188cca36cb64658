package com.nearme.jumper.backflow;

/**
 * 回流入口的展示与管理
 */
public interface IBackFlowViewManager {

}
