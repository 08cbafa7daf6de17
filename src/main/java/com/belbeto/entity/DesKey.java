package com.belbeto.entity;

/**
 * init.do 返回的 DES 秘钥,JSON 键 desKey
 */
public class DesKey {
    /**
     * Filled by Gson from the response. There is no setter.
     */
    private String desKey;

    public String getDesKey() {
        return desKey;
    }
}
