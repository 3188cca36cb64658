package com.heytap.retry

/**
 * @des about retry strategy
 **/
@Deprecated("")
class RetryLogic{

    /**
     * Null until a list is assigned; CloudConfigListSetter replaces it as a whole.
     */
    var cloudConfigList: List<RetryEntity>? = null

}
