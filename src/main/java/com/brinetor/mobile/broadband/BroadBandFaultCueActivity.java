/*
 * Shows a prompt screen whose text comes from the "pro" extra. Tapping either the close icon or
 * the confirm button finishes it.
 */
package com.brinetor.mobile.broadband;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.annotation.ViewFactory;
import com.brinetor.mobile.wom.sc.R;

@ContentViewById(R.layout.activity_broad_band_fault_cue)
public class BroadBandFaultCueActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "BroadBandFaultCueActivity";

    @ViewById(R.id.fault_cue_text)
    TextView mFaultCueText;

    @ViewById(R.id.img_close)
    ImageView mImageFail;

    @ViewById(R.id.btn_cue_sure)
    Button mSureBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views, so it must run before initData and addListener, which use
        // them.
        ViewFactory.InitActivity(this);
        initData();
        addListener();
    }

    public void initData() {
        String res = getIntent().getStringExtra("pro");
        // Without a "pro" extra, the text from the layout is kept.
        if (res != null) {
            mFaultCueText.setText(res);
        }
        // Called during onCreate, so the push-up animation applies to this screen's opening.
        overridePendingTransition(com.umeng.share.R.anim.push_up_in, com.umeng.share.R.anim.push_down_out);
    }

    public void addListener() {
        mImageFail.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        UmengUtils.onResume(BroadBandFaultCueActivity.this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        UmengUtils.onPause(BroadBandFaultCueActivity.this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {

            finish();

    }

}
