/*
 * Offers a full-screen choice between the sent and the received red-bag lists, with a cancel
 * button and a top area that also cancel. Each tap is counted with HbDataBaseHelper, then the
 * chosen list's startAct runs from this activity, while cancel closes it at once. The sheet
 * finishes whenever it stops, so it does not stay in the back stack behind a list it opened.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;

@ContentViewById(R.layout.activity_my_red_bag_select)
public class MyRedBagSelectActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyRedBagSelectActivity.class.getSimpleName();
    @ViewById(R.id.my_red_bag_select_top_view)
    private View mTopView;
    @ViewById(R.id.cancel_btn)
    private Button mCancelBtn;
    @ViewById(R.id.send_red_bag_btn)
    private Button mSendRedBagBtn;
    @ViewById(R.id.receive_red_bag_btn)
    private Button mReceiveRedBagBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        stopAllAmin();
    }

    @Override
    public void initComponents() {
        super.initComponents();
    }

    @Override
    public void addListener() {
        super.addListener();
        // The top view takes clicks too, so a tap outside the buttons is counted and closes the
        // sheet like cancel.
        mTopView.setOnClickListener(this);
        mSendRedBagBtn.setOnClickListener(this);
        mReceiveRedBagBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
        case R.id.send_red_bag_btn:
            HbDataBaseHelper.incrementCount(this, "1.1.8.3");
            MySendRedBagActivity.startAct(this);
            // Returning skips the finish below, keeping the sheet alive while the list's request
            // runs.
            return;
        case R.id.receive_red_bag_btn:
            HbDataBaseHelper.incrementCount(this, "1.1.8.4");
            MyGetRedBagActivity.startAct(this);
            return;
        case R.id.cancel_btn:
        case R.id.my_red_bag_select_top_view:
            HbDataBaseHelper.incrementCount(this, "1.1.8.5");
            break;

        default:
            break;
        }
        // Cancel and unknown ids close the sheet at once. The two lists open only after their
        // request returns, from this live sheet (its loading dialog, its session prompt); the
        // sheet then closes in onStop, once the list covers it.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here also closes the sheet when the user leaves the app, not only when a list
        // covers it.
        finish();
    }


    /**
     * Opens the sheet with no extras, since it carries no state of its own.
     */
    public static void startAct(Activity context) {
        Intent in = new Intent(context, MyRedBagSelectActivity.class);
        context.startActivity(in);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtils.onResume(this);
    }
}
