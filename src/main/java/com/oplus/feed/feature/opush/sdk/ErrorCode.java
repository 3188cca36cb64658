/*
 * Groups the push SDK's result codes under nested holder classes whose constructors all throw, so
 * none of them can be instantiated. Only NormalError defines a value, SUCCESS_CODE 0, which the
 * push callbacks compare incoming codes against.
 */
package com.oplus.feed.feature.opush.sdk;

public class ErrorCode {
    public ErrorCode() {
        throw new IllegalStateException("Utility class");
    }

    public static class RegisterError {
        public RegisterError() {
            throw new IllegalStateException("Utility class");
        }
    }

    public static class NotificationStatus {
        public NotificationStatus() {
            throw new IllegalStateException("Utility class");
        }
    }

    public static class PushStatus {
        public PushStatus() {
            throw new IllegalStateException("Utility class");
        }
    }

    public static class OnError {
        public OnError() {
            throw new IllegalStateException("Utility class");
        }
    }

    public static class NormalError {
        /**
         * Not final, so each comparison reads the field at run time instead of a compile-time
         * constant.
         */
        public static int SUCCESS_CODE = 0;

        public NormalError() {
            throw new IllegalStateException("Utility class");
        }
    }
}
