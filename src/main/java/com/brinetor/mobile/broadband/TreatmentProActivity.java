/*
 * Shows a menu of three progress-query entries, and each entry opens TreatmentProinstallActivity
 * with its own set of extras. Every tap first logs and counts its click id, then starts the
 * activity without waiting for a result.
 */
package com.brinetor.mobile.broadband;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.view.UIActionBar;

public class TreatmentProActivity extends BaseActivity {

    UIActionBar mUIActionBar;
    TextView bb_treatpro_install, bb_treatpro_machine, bb_treatpro_warranty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broad_band_treatmentpro);
        initControl();
    }

    private void initControl() {
        mUIActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_fault_broadband_t);
        mUIActionBar.setTitle("处理进度");
        mUIActionBar.setOnLeftBtnToBack(this, true);

        bb_treatpro_install = (TextView) findViewById(R.id.bb_treatmentpro_install);
        bb_treatpro_machine = (TextView) findViewById(R.id.bb_treatmentpro_machine);
        bb_treatpro_warranty = (TextView) findViewById(R.id.bb_treatmentpro_warranty);

        // click is initialized when the instance is constructed, so it is already set by the time
        // onCreate reaches initControl. One listener serves all three views and picks the action
        // by view id.
        bb_treatpro_install.setOnClickListener(click);
        bb_treatpro_machine.setOnClickListener(click);
        bb_treatpro_warranty.setOnClickListener(click);
    }

    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent;
            // Extras per entry: install sends intent_type 2, intents_type "2", query_qt1/query_qn1
            // and actionbar_tag 1. Machine sends 2, "3", query_qt2/query_qn2 and 2. Warranty sends
            // 1, "1", query_qt3/query_qn3 and 3. The int and string types differ only for machine
            // (2 and "3"), and any other view id does nothing.
            switch (arg0.getId()) {
                case R.id.bb_treatmentpro_install:
                    DBUtil.saveClickLog("1.12.2.1");
                    HbDataBaseHelper.incrementCount(TreatmentProActivity.this, "1.12.2.1");
                    intent = new Intent(TreatmentProActivity.this, TreatmentProinstallActivity.class);
                    intent.putExtra("intent_type", 2);
                    intent.putExtra("intents_type", "2");
                    intent.putExtra("query_qtkey", "query_qt1");
                    intent.putExtra("query_qnkey", "query_qn1");
                    intent.putExtra("actionbar_tag", 1);
                    startActivity(intent);

                    break;
                case R.id.bb_treatmentpro_machine:
                    DBUtil.saveClickLog("1.12.2.2");
                    HbDataBaseHelper.incrementCount(TreatmentProActivity.this, "1.12.2.2");
                    intent = new Intent(TreatmentProActivity.this, TreatmentProinstallActivity.class);
                    intent.putExtra("intent_type", 2);
                    intent.putExtra("intents_type", "3");
                    intent.putExtra("query_qtkey", "query_qt2");
                    intent.putExtra("query_qnkey", "query_qn2");
                    intent.putExtra("actionbar_tag", 2);
                    startActivity(intent);
                    break;
                case R.id.bb_treatmentpro_warranty:
                    DBUtil.saveClickLog("1.12.2.3");
                    HbDataBaseHelper.incrementCount(TreatmentProActivity.this, "1.12.2.3");
                    intent = new Intent(TreatmentProActivity.this, TreatmentProinstallActivity.class);
                    intent.putExtra("intent_type", 1);
                    intent.putExtra("intents_type", "1");
                    intent.putExtra("query_qtkey", "query_qt3");
                    intent.putExtra("query_qnkey", "query_qn3");
                    intent.putExtra("actionbar_tag", 3);
                    startActivity(intent);
                    break;
            }
        }
    };
}
