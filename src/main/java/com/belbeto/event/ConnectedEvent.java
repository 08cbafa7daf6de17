package com.belbeto.event;

/**
 * 蓝牙连接服务启动完成
 */
public class ConnectedEvent {

}
