package com.belbeto.entity;

/**
 * 通知主界面刷新数据
 */
public class RefreshMain {
}
