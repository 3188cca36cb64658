package com.heytap.common

interface CacheAsyncCallback<T> {
    fun onResult(data: List<T>)
}
