/*
 * Pairs the reply body of a request with its error message; both are set only in the constructor
 * and are only read afterwards.
 */
package com.lanvolia.android.procexecute;

/**
 * Reply body of one request, and the error message when the request failed.
 */
public class ResponseHttp {
    private String content;
    private String errorMessage;

    public ResponseHttp(String content, String errorMessage) {
        this.content = content;
        this.errorMessage = errorMessage;
    }

    public String getContent() {
        return content;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
