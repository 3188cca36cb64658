package com.heytap.retry

/**
 * One entry of the cloud-configured retry list that [CloudConfigListSetter] stores on [RetryLogic].
 */
@Deprecated("")
class RetryEntity
