package com.belbeto.tools;

/**
 * 接口调用失败时抛出的异常
 */
public class ApiException extends RuntimeException {

    /**
     * @param success 服务器返回的 success 字段(抛出时为 false)
     */
    public ApiException(boolean success) {
        super("服务器返回失败,success=" + success);
    }

    /**
     * Message-only form, used for failures such as a bad HTTP status.
     */
    public ApiException(String message) {
        super(message);
    }
}
