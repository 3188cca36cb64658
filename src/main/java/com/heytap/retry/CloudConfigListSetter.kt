package com.heytap.retry

/**
 * Stores the received cloud config list on the given [RetryLogic].
 */
internal class CloudConfigListSetter(
        private val logic: RetryLogic
) : (List<RetryEntity>) -> Unit {
    /**
     * Replaces the reference outright; the previous list is dropped, not merged.
     */
    override fun invoke(it: List<RetryEntity>) {
        logic.cloudConfigList = it
    }
}
