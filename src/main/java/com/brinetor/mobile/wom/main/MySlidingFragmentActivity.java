package com.brinetor.mobile.wom.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 侧滑菜单宿主: 内容视图放在 SlidingMenu 上层, setBehindContentView 设置菜单。不注册 EventBus (子类自行注册)。
 */
public class MySlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view);
	}

	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showContent() {
		mSlidingMenu.showContent();
	}

	/** 菜单打开时返回键先收起菜单 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
