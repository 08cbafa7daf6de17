/*
 * Generic envelope that Gson fills from the server's JSON. Callers check isSuccess before reading
 * data, and resp and id carry extra codes or values for the endpoints that use them.
 */
package com.belbeto.entity;

/**
 * 服务器返回的通用结果,对应 JSON 键 resp, id, success, data
 */
public class HttpResult<T> {
    /**
     * 结果码,以字符串形式比较或解析,如 "-1","0","2"
     */
    private String resp;
    /**
     * 附带的值(token,车架号,车牌,秘钥等)
     */
    private String id;
    private boolean success;
    private T data;

    public String getResp() {
        return resp;
    }

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
