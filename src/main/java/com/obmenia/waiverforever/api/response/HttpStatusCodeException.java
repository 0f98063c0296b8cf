/*
 * Checked exception that carries only an HTTP status code, which toString prints.
 */
package com.obmenia.waiverforever.api.response;

public class HttpStatusCodeException extends Exception {
    public final int code;

    public HttpStatusCodeException(int code) {
        super();
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpStatusCodeException{" +
                "code=" + code +
                '}';
    }
}
