/*
 * Integer status codes that responses are checked against: success, failure and invalid token.
 */
package com.talralor.library.api;

/**
 * Description:定义请求状态码
 */

public class ConstantCode {
    public static final int REQUEST_SUCCESS = 200;
    public static final int REQUEST_FAILURE = 0;
    public static final int EXCEPTION_TOKEN = 102;//无效的授权
}
