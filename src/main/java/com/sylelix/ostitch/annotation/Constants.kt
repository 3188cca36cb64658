/*
 * Bundle keys and the provider method name for cross-process execute calls.
 */
package com.sylelix.ostitch.annotation

const val KEY_COMPONENT_NAME = "extras_component_name"
const val KEY_ACTION_NAME = "extras_action_name"
const val RESPONSE_ERROR_CODE = "response_error_code"

const val CODE_ROUTER_EXECUTE = "method_router_execute"
