/*
 * Supplies one TopicFragment page for each question in TopicClient's list and remembers the page
 * the pager currently shows. Each page receives only the exercise mode and its position, through
 * its arguments Bundle. The list is taken once in the constructor, so emptying it in place shows
 * up in getCount, while a list set later with setmTopic does not.
 */
package com.drarovik.burn.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.drarovik.burn.fragment.TopicFragment;

import java.util.List;

/**
 * 题目页适配器
 * 
 */
public class TopicPagerAdapter extends FragmentStatePagerAdapter {

	private List<TopicBean> topics;
	private TopicFragment fragment;
	private int mode;

	public TopicPagerAdapter(FragmentManager fm, int mode) {
		super(fm);
		this.topics = TopicClient.getInstance().getTopic();
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return this.topics.size();
	}

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	/**
	 * A new fragment is made on every request. Its state is kept in the arguments Bundle, so the
	 * mode and position survive when Android recreates the fragment.
	 */
	private TopicFragment createFragment(int position) {
		TopicFragment fragment = new TopicFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TopicFragment.PRACTICE_MODE_KEY, mode);
		bundle.putInt(TopicFragment.TOPIC_POS_KEY, position);
		fragment.setArguments(bundle);
		return fragment;
	}

	// 返回POSITION_NONE，数据刷新时重建所有页面
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Every page comes from createFragment, so the cast holds. getCurrentFragment returns null
	 * until the pager first calls this method.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		this.fragment = (TopicFragment) object;
		super.setPrimaryItem(container, position, object);
	}

	public TopicFragment getCurrentFragment() {
		return fragment;
	}
}
