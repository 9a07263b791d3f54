/*
 * An IOException that carries a public, changeable numeric result code next to its message.
 */
package com.talralor.library.api;

import java.io.IOException;

public class ApiException extends IOException {

    public int code;

    public ApiException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
