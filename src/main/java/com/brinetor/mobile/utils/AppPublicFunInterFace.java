package com.brinetor.mobile.utils;

/**
 * 界面公共流程：初始化控件、初始化数据、添加监听。
 */
public interface AppPublicFunInterFace {
	void initComponents();

	void initData();

	void addListener();
}
