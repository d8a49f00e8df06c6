/*
 * Hands a fixed array of fragments to a ViewPager. The page position indexes the array directly,
 * and the page count is the array's length, so each page is exactly one array slot.
 */
package com.pelsavik.rtc.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabViewPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragmentArray;
	public TabViewPagerAdapter(FragmentManager fm,Fragment[] fragmentArray) {
		super(fm);
		this.fragmentArray=fragmentArray;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentArray[position];
	}

	@Override
	public int getCount() {
		return fragmentArray.length;
	}

}
