package com.belbeto.event;

/**
 * 通知退出登录
 */
public class LogoutEvent {

}
