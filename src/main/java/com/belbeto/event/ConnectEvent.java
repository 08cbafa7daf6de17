package com.belbeto.event;

/**
 * 蓝牙开始连接
 */
public class ConnectEvent {

}
