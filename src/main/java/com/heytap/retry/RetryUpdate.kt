/*
 * Declares an empty marker interface with no members, marked deprecated.
 */
package com.heytap.retry

@Deprecated("")
interface RetryUpdate{}
