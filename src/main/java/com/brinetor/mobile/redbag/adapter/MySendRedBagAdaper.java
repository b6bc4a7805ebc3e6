/*
 * Shows SendSrl records as list rows. For a row whose ac is 1, a button opens a dialog that can
 * hand the record's acm text to an SMS app addressed to its gtel. Rows are recycled through a
 * ViewHolder kept as the view tag. Each holder owns one ItemClick, attached once at inflation and
 * repointed to the current item by getView, so a tap acts on the record the row now shows. A tap
 * runs ItemClick.onClick, then showShortMessageDialog, then sendMessage.
 */
package com.brinetor.mobile.redbag.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinetor.mobile.redbag.bean.SendSrl;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;

import java.util.List;

public class MySendRedBagAdaper extends BaseAdapter {

    private static final String TAG = MySendRedBagAdaper.class.getSimpleName();
    private Context mContext;
    /**
     * Held by reference from the constructor. It must be non-null, because getCount calls size()
     * on it.
     */
    private List<SendSrl> mSendSrls;

    public MySendRedBagAdaper(Context context, List<SendSrl> sendSrls) {
        mContext = context;
        mSendSrls = sendSrls;
    }

    @Override
    public int getCount() {
        return mSendSrls.size();
    }

    @Override
    public SendSrl getItem(int position) {
        return mSendSrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.my_send_red_bag_item, null);
            vh.getStateText = (TextView) convertView.findViewById(R.id.get_state_text);
            vh.redBagNameText = (TextView) convertView.findViewById(R.id.red_bag_name_text);
            vh.redBagNumberText = (TextView) convertView.findViewById(R.id.red_bag_number_text);
            vh.sendTimeText = (TextView) convertView.findViewById(R.id.send_time_text);

            vh.noGetStateText = (TextView) convertView.findViewById(R.id.no_get_state_text);
            vh.sendRedBagAlarmBtn = (ImageButton) convertView.findViewById(R.id.send_red_bag_alarm);
            // Creates one listener per inflated row, not one per bind. It is reused across
            // recycling.
            vh.itemClick = new ItemClick();
            vh.sendRedBagAlarmBtn.setOnClickListener(vh.itemClick);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        SendSrl sendSrl = getItem(position);
        // Both branches set visibility and color, because a recycled row may come from an item
        // with the other ac value. Without the else, the button would stay visible on rows with ac
        // 0. Any value other than 1 counts as no action.
        if (sendSrl.ac == 1) {
            vh.noGetStateText.setVisibility(View.VISIBLE);
            vh.sendRedBagAlarmBtn.setVisibility(View.VISIBLE);
            vh.getStateText.setTextColor(Color.parseColor("#e85946"));
        } else {
            vh.noGetStateText.setVisibility(View.GONE);
            vh.sendRedBagAlarmBtn.setVisibility(View.GONE);
            vh.getStateText.setTextColor(Color.parseColor("#b2b2b2"));
        }
        vh.redBagNumberText.setText(sendSrl.gtel);
        vh.redBagNameText.setText(sendSrl.name);
        vh.sendTimeText.setText(sendSrl.st);
        vh.getStateText.setText(sendSrl.sta);

        // This must run on every bind, not only at inflation. Otherwise a recycled row's button
        // would act on the earlier item.
        vh.itemClick.setSendSrl(sendSrl);

        return convertView;
    }

    class ViewHolder {
        TextView redBagNameText;
        TextView redBagNumberText;
        TextView sendTimeText;
        TextView getStateText;

        TextView noGetStateText;
        ImageButton sendRedBagAlarmBtn;
        ItemClick itemClick;
    }

    private class ItemClick implements View.OnClickListener {
        SendSrl sendSrl;

        @Override
        public void onClick(View v) {
            // The listener holds no record until setSendSrl has run, so the check skips a click
            // with no bound record.
            if (sendSrl != null) {
                // The count is incremented under a fixed key before the dialog appears, so it
                // rises on each tap even if the user never sends.
                HbDataBaseHelper.incrementCount(mContext, "1.1.8.3.1");
                showShortMessageDialog(sendSrl.gtel, sendSrl.acm);
            }
        }

        public void setSendSrl(SendSrl ss) {
            sendSrl = ss;
        }
    }

    /**
     * Both the smsto URI and the address extra carry number, and sms_body pre-fills the text. This
     * only opens the SMS app; nothing is sent here. Any exception from starting the intent is
     * caught and printed, so the tap then has no visible effect.
     */
    public void sendMessage(String number, String message) {
        try {
            MLog.d(TAG, "number:" + number);
            Intent it = new Intent(Intent.ACTION_SENDTO);
            it.setData(Uri.parse("smsto:" + number));
            it.putExtra("address", number);
            it.putExtra("sms_body", message);
            mContext.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShortMessageDialog(final String gtel, final String acm) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View shareView = mInflater.inflate(R.layout.cell_short_message_dialog, null);
        final Dialog shareDialog = DialogUtils.getDialog(mContext, shareView, null);
        LinearLayout shortMsgBtn = (LinearLayout) shareView.findViewById(R.id.short_msg_btn);
        shortMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the SMS activity starts, so it is gone when the
                // user comes back.
                shareDialog.dismiss();
                sendMessage(gtel, acm);
            }
        });
        shareDialog.show();
    }
}
