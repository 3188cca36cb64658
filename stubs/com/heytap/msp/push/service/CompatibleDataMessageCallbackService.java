package com.heytap.msp.push.service;

/**
 * Stand-in for the push service SDK's receiver for the older push service
 * (com.heytap.msp.push.service.CompatibleDataMessageCallbackService): same handling as DataMessageCallbackService.
 */
public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
