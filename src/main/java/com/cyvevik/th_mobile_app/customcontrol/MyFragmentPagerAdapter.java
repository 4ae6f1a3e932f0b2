/*
 * Serves a ViewPager from a caller-owned list of fragments: page i is element i, and the page
 * count is the list size. The list is read on every call.
 */
package com.cyvevik.th_mobile_app.customcontrol;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 页面适配器：ViewPager 的每一页是列表中的一个 Fragment。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int i) {
		return fragmentsList.get(i);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
