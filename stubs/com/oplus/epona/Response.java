/*
 * Stand-in for the maker's Epona IPC framework (not on any registry): a call's answer, here only the
 * failed kind that RealInterceptorChain makes when no interceptor handles a request.
 */
package com.oplus.epona;

public final class Response {
    private final boolean successful;
    private final String message;

    private Response(boolean successful, String message) {
        this.successful = successful;
        this.message = message;
    }

    public static Response errorMessage(String message) {
        return new Response(false, message);
    }
}
