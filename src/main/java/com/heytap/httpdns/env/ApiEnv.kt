/*
 * Enumerates three API environments, RELEASE, TEST and DEV, as plain constants.
 */
package com.heytap.httpdns.env

enum class ApiEnv {
    RELEASE,
    TEST,
    DEV
}
