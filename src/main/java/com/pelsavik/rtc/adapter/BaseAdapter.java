/*
 * Declares the data a tabbed screen needs from its subclasses: the fragments and their
 * FragmentManager, the tab count, normal and selected icon ids, labels, and the index of the tab
 * that carries a message count. It has no behaviour of its own.
 */
package com.pelsavik.rtc.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseAdapter {
	public abstract FragmentManager getFragmentManager();
	public abstract Fragment[] getFragmentArray();

	public abstract int getCount();

	/**
	 * 获得图片资源id数组
	 * 
	 * @return
	 */
	public abstract int[] getIconImageArray();

	/**
	 * 获得选中图片资源id数组
	 * 
	 * @return
	 */
	public abstract int[] getSelectedIconImageArray();

	/**
	 * 获得文本数组
	 * 
	 * @return
	 */
	public abstract String[] getTextArray();

	/**
	 * 标签带有消息数量栏目index
	 * 
	 * @return
	 */
	public abstract int hasMsgIndex();

}
