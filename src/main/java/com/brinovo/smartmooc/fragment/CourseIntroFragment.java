/*
 * Fills a course introduction screen from the CourseBean passed in the arguments: about, goal and
 * audiences text views, plus one generated text view per teacher with dividers between them. Empty
 * sections are hidden. Every view that gets text also gets a pre-draw listener, which on its first
 * pass records the full line count in maxLinesMap and then clamps the view to DEFAULTLINES.
 * onClick uses that recorded count to switch a view between collapsed and fully expanded.
 */
package com.brinovo.smartmooc.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.entity.CourseBean;
import com.brinovo.smartmooc.entity.TeacherIntro;
import com.brinovo.smartmooc.fragment.base.BaseFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 课程简介Fragment
 * 
 * 
 */
@SuppressLint("NewApi")
public class CourseIntroFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * The collapsed height in lines; onClick compares against a literal 3, so the two must stay
	 * equal.
	 */
	public static final int DEFAULTLINES = 3;

	private CourseBean courseBean;
	private TextView tv_intro,tv_goal,tv_audiences;
	private LinearLayout ll_teacher;
	private TextView tv_intro_tag,tv_goal_tag,tv_audiences_tag;
	private TextView tv_teacher_tag;
	private View line_intro,line_goal;

	/**
	 * Maps each text view to its full line count, measured before clamping; having an entry also
	 * marks that the view has already been clamped.
	 */
	private Map<TextView,Integer> maxLinesMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_intro, container, false);
		initView(view);
		initData();
		initEvents();
		return view;
	}



	private void initView(View view) {
		tv_intro = (TextView) view.findViewById(R.id.tv_intro_content);
		tv_goal = (TextView) view.findViewById(R.id.tv_goal_content);
		tv_audiences = (TextView) view.findViewById(R.id.tv_audiences_content);
		ll_teacher = (LinearLayout) view.findViewById(R.id.ll_teacher_content);
		tv_intro_tag = (TextView) view.findViewById(R.id.tv_intro_tag);
		tv_goal_tag = (TextView) view.findViewById(R.id.tv_goal_tag);
		tv_audiences_tag = (TextView) view.findViewById(R.id.tv_audiences_tag);
		line_intro = view.findViewById(R.id.line_intro);
		line_goal = view.findViewById(R.id.line_goal);
		tv_teacher_tag = (TextView) view.findViewById(R.id.tv_teacher_tag);
	}

	private void initData() {
        Bundle arguments = getArguments();
        // A missing "courseBean" argument leads to a NullPointerException on the next lines.
        courseBean = arguments.getParcelable("courseBean");

		/** 课程简介 */
		String about = courseBean.getAbout();
		/** 课程目标 */
		String goal = courseBean.getGoal();
		/** 课程适宜人群 */
		String audiences = courseBean.getAudiences();

		maxLinesMap = new HashMap<TextView,Integer>();

		// TextUtils.isEmpty treats null and "" alike, and either one hides the view.
		if(!TextUtils.isEmpty(about)){
			tv_intro.setText(about);
			// 当控件载入或控件的参数（宽或高等）发生变化时会执行Draw
			// Draw之前会执行该接口的onPreDraw()方法，可以在里面获取控件的实际宽高
			setTxtPreDrawListener(tv_intro);
		}else{
			tv_intro.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(goal)){
			tv_goal.setText(goal);
			setTxtPreDrawListener(tv_goal);
		}else{
			tv_goal.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(audiences)){
			tv_audiences.setText(audiences);
			setTxtPreDrawListener(tv_audiences);
		}else{
			tv_audiences.setVisibility(View.GONE);
		}
		/** 课程老师简介 */
		List<TeacherIntro> teacherIntros = courseBean.getTeacherIntros();

		if(teacherIntros != null && !teacherIntros.isEmpty()){
			// One-pixel-high, full-width params that every divider line shares.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int sum = teacherIntros.size();
			// i advances through i = viewId at the end of the body rather than in the loop header.
			for (int i = 0; i < sum;) {
				int viewId = i+1;
				final TeacherIntro teacherIntro = teacherIntros.get(i);
			    TextView teacherTxt = (TextView) mInflater.inflate(R.layout.course_intro_teacher_item, null);
			    // The generated views get ids 1, 2, … in list order.
			    teacherTxt.setId(viewId);
			    teacherTxt.setText(teacherIntro.gettName() + "　" + teacherIntro.gettAbout());
			    setTxtPreDrawListener(teacherTxt);
			    teacherTxt.setOnClickListener(this);
			    ll_teacher.addView(teacherTxt);
			    i = viewId;
			    // 画分割线
                if (i < sum) {
                    View line = new View(getActivity());
                    line.setLayoutParams(layoutParams);
                    line.setBackgroundColor(getResources().getColor(R.color.common_listview_divider_bg));
                    ll_teacher.addView(line);
                }
            }
		}
	}

	private void initEvents() {
		tv_intro.setOnClickListener(this);
		tv_goal.setOnClickListener(this);
		tv_audiences.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Views that were never measured, or whose text fits in 3 lines, do nothing on click. For
		// a 5-line text, the first click sets maxLines to 5 and the next click sets it back to 3.
		Integer maxLines = maxLinesMap.get(v);
		if(maxLines != null && maxLines > 3){
			TextView textView = (TextView) v;
			int curLines = textView.getMaxLines();
			if (curLines <= 3) {
				textView.setMaxLines(maxLines);
				textView.postInvalidate();
			}else {
				textView.setMaxLines(3);
				textView.postInvalidate();
			}
		}
	}

	/**
	 * 给TextView添加边界绘制监听
	 */
	private void setTxtPreDrawListener(TextView textView){
		// setOnPreDrawListener该监听器，不仅能完成本需求，还可以做其他业务，如动画等
		textView.getViewTreeObserver().addOnPreDrawListener(new TXTOnPreDrawListener(textView));

	}

	/**
	 * 简介文本框预绘制监听
	 */
	private class TXTOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {  

		private TextView textView;

		private TXTOnPreDrawListener(TextView textView){
			this.textView = textView;
		}

		@Override  
		public boolean onPreDraw() {  
			// 这里的预绘制并没有真正执行绘制，而只是作了处理，按照此原理与其他概念的衔接上，可以先在这里统一把
			// 所有控件的所有逻辑都在此处处理了，而避免分散到各个地方执行
			// 如果return false那么下面的绘制将不会执行，那么为了防止不执行绘制，这里返回true
			
			if(!maxLinesMap.containsKey(textView)){
				// Layout has already run before pre-draw, so getLineCount gives the real count,
				// read before setMaxLines limits it.
				int lineCount = textView.getLineCount();  
				maxLinesMap.put(textView, lineCount);
				textView.setMaxLines(DEFAULTLINES);
			}
			return true;
		} 
	}
}
