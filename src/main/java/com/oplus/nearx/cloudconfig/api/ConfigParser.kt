/*
 * Maps a class to the config it reads, as a pair of config code and config type. The default
 * parser knows no class and answers the same way for any class.
 */
package com.oplus.nearx.cloudconfig.api

/**
 * Maps a service or entity class to its config: (config code, config type 1 database / 2 file /
 * 3 plugin).
 */
interface ConfigParser {
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        /**
         * Knows no class: the config code then comes from the methods' @Key.
         */
        val DEFAULT: ConfigParser = object : ConfigParser {
            // Type -1 is none of 1, 2 or 3, and the code is empty, so no config is named.
            override fun configInfo(service: Class<*>): Pair<String, Int> = Pair("", -1)
        }

        fun defaultParser(): ConfigParser = DEFAULT
    }
}
