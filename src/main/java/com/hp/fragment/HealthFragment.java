/*
 * Builds the Health tab: four tappable entries (medical record, gene report, health data, high-end
 * examination), each showing a short toast and opening its own activity. The view is inflated once
 * and cached, and MobclickAgent page start and end are reported in onResume and onPause.
 */
package com.hp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.activity.ElectronicMedicalRecActivity;
import com.hp.activity.GeneReportActivity;
import com.hp.activity.HealthDataActivity;
import com.hp.activity.HighEndExaminationActivity;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

public class HealthFragment extends LazyFragment implements View.OnClickListener {
	private String tag = "HealthFragment";
	private Context context;
	private View view;
	/**
	 * One Intent field is reused for every click; each click replaces it before calling
	 * startActivity.
	 */
	private Intent intent;
	private boolean isPrepared;
	// 电子病历
	private View medicalRecord;
	// 基因报告
	private View geneReport;
	// 健康数据
	private View healthData;
	// 高端体检
	private View highendExamination;
	private String mainPage = "HealthPage";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and listener wiring happen only on the first call; later calls return the
		// cached view, which onDestroyView detaches from its old parent.
		if (view == null) {
			view = inflater
					.inflate(R.layout.my_health_fragment, container, false);
			// 电子病历
			medicalRecord = (View) view.findViewById(R.id.health_medical_record);
			medicalRecord.setOnClickListener(this);
			// 基因报告
			geneReport = (View) view.findViewById(R.id.health_report_gene);
			geneReport.setOnClickListener(this);
			// 健康数据
			healthData = (View) view.findViewById(R.id.health_myhealth_data);
			healthData.setOnClickListener(this);
			// 高端体检
			highendExamination = (View) view.findViewById(R.id.health_highend_examination);
			highendExamination.setOnClickListener(this);
			
			// Set before lazyLoad so its check sees the view as ready; isVisible comes from
			// LazyFragment.
			isPrepared = true;
			lazyLoad();
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		MyLog.e(tag, "!isPrepared: " + (!isPrepared));
		MyLog.e(tag, "!isVisible: " + (!isVisible));
		if (!isPrepared || !isVisible) {

		}

	}

	@Override
	public void onClick(View view) {
		// Each entry shows a toast, then starts its activity from getActivity(); ids not listed
		// here fall to default and do nothing.
		switch (view.getId()) {
		case R.id.health_medical_record:
			Toast.makeText(context, "查看电子病历", Toast.LENGTH_SHORT).show();
			intent = new Intent(getActivity(), ElectronicMedicalRecActivity.class);
			startActivity(intent);
			break;
        case R.id.health_report_gene:
            Toast.makeText(context, "查看基因报告", Toast.LENGTH_SHORT).show();
            intent = new Intent(getActivity(), GeneReportActivity.class);
            startActivity(intent);
            break;
        case R.id.health_myhealth_data:
            Toast.makeText(context, "查看健康数据", Toast.LENGTH_SHORT).show();
            intent = new Intent(getActivity(), HealthDataActivity.class);
            startActivity(intent);
            break;
        case R.id.health_highend_examination:
            Toast.makeText(context, "查看高端体检", Toast.LENGTH_SHORT).show();
            intent = new Intent(getActivity(), HighEndExaminationActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}
	}
	@Override
    public void onResume() {
        super.onResume();
        // umeng统计
        MyLog.e("umeng", "统计onPause： "+tag);
        // umeng统计
        MobclickAgent.onPageStart(mainPage);
    }
    @Override
    public void onPause() {
        super.onPause();
        MyLog.e("umeng", "统计onPause： "+tag);
        // umeng统计
        MobclickAgent.onPageEnd(mainPage);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached so that onCreateView can hand it to a new container without
        // Android rejecting a view that already has a parent.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
