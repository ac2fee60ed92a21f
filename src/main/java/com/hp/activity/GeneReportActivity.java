/*
 * Shows a gene-test item whose title and description arrive as the intent extras title and
 * instruction, with a button that books it. Booking opens the appointment screen for a logged-in
 * user and the login screen otherwise.
 */
package com.hp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hp.SunshineDoctor.R;
import com.hp.config.UserInfor;
import com.hp.log.MyLog;
import com.umeng.analytics.MobclickAgent;

// 基因报告页面
public class GeneReportActivity extends Activity implements View.OnClickListener{

	private String tag = "GeneReportActivity";
	
	private Context context;
	private Intent intent;
	
	private View includeView;
	private TextView includeTitleView;
	private ImageView includeBackImg;
	private TextView instructionText;
	
	private Button addBtn;
	/**
	 * Both come from the launching intent; without the title extra the title bar shows nothing and
	 * string concatenation makes the button read 预约null.
	 */
	private String title, instruction;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gene_report);
        context = this;
        
        title = getIntent().getStringExtra("title");
        instruction = getIntent().getStringExtra("instruction");
        
        initView();
    }
       
	public void initView(){
		includeView = findViewById(R.id.activity_gene_report_common_back_title);
		includeTitleView = (TextView) includeView.findViewById(R.id.common_title_text);
		includeTitleView.setText(title);
		// The back image is looked up on the whole layout rather than inside the title bar, and is
		// made visible here.
		includeBackImg = (ImageView) findViewById(R.id.common_left_img);
		includeBackImg.setVisibility(View.VISIBLE);
		includeBackImg.setOnClickListener(this);
		instructionText = (TextView) findViewById(R.id.activity_gene_report_instruction);
		instructionText.setText(instruction);
		addBtn = (Button) findViewById(R.id.activity_gene_report_appoint);
		addBtn.setText("预约"+title);
		addBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_gene_report_appoint:
			// Only the destination differs between the branches; the intent is started either way
			// and this screen stays open.
			if(UserInfor.getIsLogin(context)){
				Toast.makeText(context, "预约基因检测", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, AppointGeneDetectionActivity.class);
			}else{
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, LoginActivity.class);
			}
			startActivity(intent);
			break;
		case R.id.common_left_img:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Each page start here pairs with the page end in onPause under the same tag.
		super.onResume();
		MyLog.e("umeng", "统计onResume： " + tag);
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MyLog.e("umeng", "统计onPause： " + tag);
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
