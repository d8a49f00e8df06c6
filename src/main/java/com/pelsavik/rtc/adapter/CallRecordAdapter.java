/*
 * Binds CallRecordModel entries to list rows for a call history. Each row shows the record id, the
 * device name (red for missed calls), the formatted call time, and either the talk duration or a
 * fixed missed or rejected label. Rows are recycled: the child views are found once and cached in
 * a ViewHolder kept as the row's tag.
 */
package com.pelsavik.rtc.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.activity.CalledPartyActivity;
import com.pelsavik.rtc.model.CallRecordModel;
import com.pelsavik.rtc.util.Utils;

import java.util.List;

public class CallRecordAdapter extends ArrayAdapter {

    private final int resourceId;

    private final Context mContext;

    public CallRecordAdapter(Context context, int textViewResourceId, List<CallRecordModel> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        // Despite the parameter name, this id is inflated as the whole row layout for every new
        // row.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CallRecordModel record = (CallRecordModel) getItem(position);
        View view;
        CallRecordAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_id = view.findViewById(R.id.tv_id);
            viewHolder.devName = view.findViewById(R.id.tv_dev_name);
            // The name's original colours are captured once at inflation. A recycled row that was
            // turned red for a missed call can then be restored, instead of staying red for every
            // later record.
            viewHolder.nameColors = viewHolder.devName.getTextColors();
            viewHolder.callTime = view.findViewById(R.id.tv_call_time);
            viewHolder.talkTime = view.findViewById(R.id.tv_talk_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (CallRecordAdapter.ViewHolder) view.getTag();
        }
        if (record != null) {
            viewHolder.tv_id.setText(record.get_id() + "");
        }
        int type = record.getCall_type();

        if (type == CalledPartyActivity.CALL_TYPE_MISS) {
            viewHolder.devName.setTextColor(mContext.getResources().getColor(R.color.colorTalkHintRed));
        } else {
            viewHolder.devName.setTextColor(viewHolder.nameColors);
        }
        viewHolder.devName.setText(record.getDev_name());
        // call_time holds the millisecond timestamp that DBManager.addCallRecord stores at insert
        // time.
        viewHolder.callTime.setText(Utils.timeStamp2Date(record.getCall_time(), null));
        // Only answered calls show a duration. Any type other than turn-on or miss, including
        // unknown values, falls to the rejected label.
        if (type == CalledPartyActivity.CALL_TYPE_TURN_ON) {
            viewHolder.talkTime.setText(Utils.timeFormat(record.getTalk_time() ));
        } else if (type == CalledPartyActivity.CALL_TYPE_MISS) {
            viewHolder.talkTime.setText("未 接");
        } else {
            viewHolder.talkTime.setText("拒 接");
        }
        return view;
    }


    /**
     * Holds the row's child views so getView skips findViewById when it reuses a row.
     */
    class ViewHolder {
        TextView tv_id;

        TextView devName;

        ColorStateList nameColors;

        TextView callTime;

        TextView talkTime;
    }
}
