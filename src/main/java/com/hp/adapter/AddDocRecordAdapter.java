/*
 * Fills each row of a list from a DocRecordModel through the CommonAdapter base, which supplies
 * the row layout id and a ViewHolder helper. convert writes the hospital, department and time into
 * the row's three text views.
 */
package com.hp.adapter;

import android.content.Context;

import com.hp.SunshineDoctor.R;
import com.hp.log.MyLog;
import com.hp.model.DocRecordModel;
import com.hp.utils.ViewHolder;

import java.util.List;

public class AddDocRecordAdapter extends CommonAdapter<DocRecordModel> {
    public AddDocRecordAdapter(Context context, List<DocRecordModel> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, DocRecordModel item) {
        MyLog.e("CreateMedicalRecActivity  convert","item " + item);

        helper.setText(R.id.electronic_medical_detail_item_hos, item.getHos());
        helper.setText(R.id.electronic_medical_detail_item_dept, item.getDept());
        helper.setText(R.id.electronic_medical_detail_item_time, item.getTime());
    }
}
