/*
 * Supplies one NoticeListFragment page per notice category, passing the category code as the
 * fragment's type and using the category name as the tab title. updata swaps in a new category
 * list and calls notifyDataSetChanged. Because getItemPosition always reports POSITION_NONE, the
 * pager then rebuilds every page against the new data.
 */
package com.brinovo.smartmooc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.brinovo.smartmooc.entity.NoticeCategoryBean;
import com.brinovo.smartmooc.fragment.NoticeListFragment;

import java.util.List;

/**
 * 通知中分类的ViewPager Adapter
 */
public class NoticeCategoryPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentManager fm;
	private List<NoticeCategoryBean> data;

	public NoticeCategoryPagerAdapter(FragmentManager fm, List<NoticeCategoryBean> data) {
		super(fm);
		this.fm = fm;
		this.data = data;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// An empty list gives an empty title. getCount is 0 in that case, so the pager requests no
		// pages at all.
		return data.size() == 0 ? "" : data.get(position).getName();
	}

	@Override
	public Fragment getItem(int position) {
		String type = "";
		// With no categories, the fragment gets an empty type string rather than a code.
		if (data.size() != 0) {
			type = data.get(position).getCode();
		}
		return NoticeListFragment.newInstance(type);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Falls back to getItem only if the superclass hands back no fragment.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		if (f == null) {
			f = getItem(position);
		}
		return f;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and recreate all pages after
		// notifyDataSetChanged, so new category data always reaches the fragments.
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove((Fragment) object);
		// The superclass call saves the fragment's state and removes it through the adapter's own
		// transaction.
		super.destroyItem(container, position, object);
	}

	public void updata(List<NoticeCategoryBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

}
