/*
 * Shows the exam answer sheet. The exam info arrives as a parcelable argument and is read once the
 * view is inflated. In onActivityCreated it fills the summary counters, lists the questions in an
 * expandable list with every group expanded, and passes item taps to the host activity through
 * Callback. onAttach must run before any tap, because the listener uses the callback it stores.
 */
package com.brinovo.smartmooc.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinovo.smartmooc.R;
import com.brinovo.smartmooc.adapter.BaesExpandableAdapter;
import com.brinovo.smartmooc.entity.CommonInfo;
import com.brinovo.smartmooc.entity.ExamPageInfo;
import com.brinovo.smartmooc.fragment.base.BaseWorkerFragment;

import java.util.List;
import java.util.Map;

public class AnswerSheetFragment extends BaseWorkerFragment {
    private ExamPageInfo pageInfo;
    private ExpandableListView listView;
    private TextView tv_had_answer, tv_no_answer, tv_total;
    private Callback callback;

    public static interface Callback {
        void onItemClick(int groupposition, int childposition, int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback, or this cast throws ClassCastException when
        // the fragment attaches.
        callback = (Callback) activity;
    }

    public static AnswerSheetFragment newInstance(ExamPageInfo examPageInfo) {
        AnswerSheetFragment fragment = new AnswerSheetFragment();
        Bundle bundle = new Bundle();
        // The key "examinfo" must match the one read in initView.
        bundle.putParcelable("examinfo", examPageInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.answercard_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (ExpandableListView) view.findViewById(R.id.answer_list);
        tv_had_answer = (TextView) view.findViewById(R.id.tv_had_answer);
        tv_no_answer = (TextView) view.findViewById(R.id.tv_no_answer);
        tv_total = (TextView) view.findViewById(R.id.tv_total);
        // getArguments() is null if the fragment was built without newInstance, so this line then
        // throws.
        pageInfo = (ExamPageInfo) getArguments().getParcelable("examinfo");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pageInfo != null) {
            // For example, 20 questions worth 100 points show as "共20题/100分".
            tv_total.setText("共" + pageInfo.getQuestion_num() + "题/" + pageInfo.getTotal_score() + "分");
            int doneSum = 0;
            Map<String, String> answerMap = pageInfo.getMap();
            // Only entries with a non-empty value count as answered. Values "A", "" and null give
            // doneSum 1, so with 10 questions the sheet shows 已答1题 and 未答9题.
            for (Map.Entry<String, String> answer : answerMap.entrySet()) {
                if (!TextUtils.isEmpty(answer.getValue())) {
                    doneSum++;
                }
            }
            tv_had_answer.setText("已答" + doneSum + "题");
            tv_no_answer.setText("未答" + (pageInfo.getQuestion_num() - doneSum) + "题");
            List<CommonInfo> commonInFo = pageInfo.getList();
            BaesExpandableAdapter adapter = new BaesExpandableAdapter(getActivity(), commonInFo, itemClickListener, pageInfo);
            listView.setAdapter(adapter);
            // The adapter is new, so every group starts collapsed and the visible item count
            // equals the group count.
            int groupCount = listView.getCount();
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Passes the adapter's positions to the host unchanged.
     */
    private BaesExpandableAdapter.IOnItemClickListener itemClickListener = new BaesExpandableAdapter.IOnItemClickListener() {
        @Override
        public void onItemClickListener(int groupPosition, int childPosition, int currentPosition) {

            callback.onItemClick(groupPosition, childPosition, currentPosition);

        }
    };
}
