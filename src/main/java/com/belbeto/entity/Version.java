package com.belbeto.entity;

/**
 * version.do 返回的版本信息,JSON 键 version(版本号,数字字符串,与本地 versionCode 比较)和 content(更新说明)
 */
public class Version {
    /**
     * Kept as a string, so it must be parsed before comparing it with an int versionCode.
     */
    private String version;
    private String content;

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }
}
