/*
 * Expandable list adapter for an exam paper: each group is a paper section with a numbered header,
 * and its single child is a grid of that section's questions. A cell turns Coral when the shared
 * ExamPageInfo map holds a non-empty value for the question's uid and white otherwise. Tapping a
 * cell reports the group index, the cell index and the question's own position to the listener.
 */
package com.brinovo.smartmooc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CommonInfo;
import com.brinovo.smartmooc.entity.CommonQandAInfo;
import com.brinovo.smartmooc.entity.ExamPageInfo;
import com.brinovo.smartmooc.utils.STextUtils;
import com.brinovo.smartmooc.view.FollowListView;

import java.util.LinkedHashMap;
import java.util.List;

public class BaesExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private String TAG = "BaesExpandableAdapter";
	private List<CommonInfo> parentList;
	private IOnItemClickListener itemClickListener;
	private ExamPageInfo mExamPageInfo;// 已做
	/**
	 * sum is recomputed in every getChildView call, so it only holds a meaningful value within
	 * that call.
	 */
	private int sum = 0;

	public interface IOnItemClickListener {
		/**
		 * @param groupPos   分组位置
		 * @param childPos   组内位置
		 * @param currentPos 题目序号
		 */
		public void onItemClickListener(int groupPos, int childPos, int currentPos);
	}
	
	public BaesExpandableAdapter(Context context,List<CommonInfo> parentList,IOnItemClickListener itemClickListener,ExamPageInfo mExamPageInfo){
		this.context = context;
		this.parentList = parentList;
		this.itemClickListener = itemClickListener;
		this.mExamPageInfo = mExamPageInfo;
		this.sum = 0;		
	}
	
	/**
	 * Each group has exactly one child, so the child object is the group's whole question list
	 * whatever childPosition is.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return parentList.get(groupPosition).getCommonQandAInfoList();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh child view and grid adapter are built on every call; convertView is not reused.
		View view1 = LayoutInflater.from(context).inflate(
				R.layout.childitem, null);
		FollowListView gridchild = (FollowListView) view1
				.findViewById(R.id.GridView_toolbar);
		// Sums the question counts of all earlier groups and passes that total to the grid.
		// Group 0 adds nothing.
		sum = 0;
		for (int i = 0; i < groupPosition; i++) {
			sum += parentList.get(i).getCommonQandAInfoList().size();
		}
		final List<CommonQandAInfo> value = parentList.get(groupPosition).getCommonQandAInfoList();
		// The offset numbers questions across groups: with groups of 5 and 3 questions, the first
		// cell of group index 2 gets getItem value 5+3+0+1 = 9.
		ChildGridView gridview = new ChildGridView(context,value,sum);
		gridchild.setAdapter(gridview);// 显示child字条目
		
		gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes the same list the grid displays, so it maps straight
				// to the tapped question; the child index passed on is this grid position, not the
				// expandable child index.
				CommonQandAInfo bean = value.get(position);
				itemClickListener.onItemClickListener(groupPosition, position,bean.getCurrentPosition());
			}
		});

		return view1;
	}



	class ChildGridView extends BaseAdapter {
		private Context context;
		private int mSum;
		private List<CommonQandAInfo> value;
		
		ChildGridView(Context context ,List<CommonQandAInfo> value , int sum){
			this.context = context;
			this.value = value;
			this.mSum = sum;
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the 1-based running number across all groups rather than a question; getView
			// displays getCurrentPosition instead.
			return mSum+position+1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.gradchilditem, null);
			TextView textview = (TextView) view.findViewById(R.id.textchild);
			// The map is fetched on every bind, so the colors follow its current entries whenever
			// the grid redraws.
			LinkedHashMap<String, String> map = mExamPageInfo.getMap();
			CommonQandAInfo info = value.get(position);
			// A missing or empty value leaves the cell white; any non-empty value marks it Coral.
			if (!TextUtils.isEmpty(map.get(info.getQuestion_uid()))) {
				textview.setBackgroundResource(R.color.Coral);
			} else {
				textview.setBackgroundResource(R.color.common_white);
			}
			textview.setText(new StringBuilder().append(info.getCurrentPosition()).toString());
			return view;
		}

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per group: the grid holding all of that group's questions.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.parentitem, null);
		TextView textview = (TextView) view.findViewById(R.id.text_parent);
		// The header joins the count string resource, the STextUtils form of the group index, the
		// big-title resource, a colon and the section's node name.
		textview.setText(new StringBuilder().append(context.getResources().getString(R.string.count)).append(STextUtils.int2StringSub(groupPosition)).append(context.getResources().getString(R.string.big_title)).append(":").append(parentList.get(groupPosition).getPaper_node_name()).toString());
		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which do not stay stable when the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	
}
