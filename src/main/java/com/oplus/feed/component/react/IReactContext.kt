package com.oplus.feed.component.react

import android.app.Activity
import android.content.Context

/**
 * Interface for RN host to operate context
 * */
interface IReactContext {
    /**
     * 获取Activity
     * */
    fun getActivity(): Activity?

    /**
     * 判断RN是否存活
     * */
    fun isAlive(): Boolean

    /**
     * 获取当前RN会话Id
     * */
    fun getSessionId(): Long?

    /**
     * 获取Context
     * */
    fun getContext(): Context
}
