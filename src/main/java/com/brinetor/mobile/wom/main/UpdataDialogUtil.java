/*
 * Checks the server for a newer app version and, for a forced update, shows a dialog that can only
 * be left by finishing the activity. checkVersion sends the phone number and channel. A successful
 * reply is kept in mUpdateVersionResBean and passed to show, which sets newFlag and calls the
 * activity's updateSettingDotFlag. For a non-"0" update level, show builds the dialog once and
 * fills it from the reply. Together, the dialog's back-key listener and cancel listener make a
 * quick double back press finish the activity.
 */
package com.brinetor.mobile.wom.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.utils.AppInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.wom.bean.comm.UpdateVersionReqBean;
import com.brinetor.mobile.wom.bean.comm.UpdateVersionResBean;
import com.brinetor.mobile.wom.dialog.DownloadTaskDialog;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;

public class UpdataDialogUtil {
    protected static final String TAG = UpdataDialogUtil.class.getSimpleName();
    /**
     * Holds the last successful version reply. It stays null if no check has succeeded.
     */
    public UpdateVersionResBean mUpdateVersionResBean = null;
    public boolean newFlag = false;
    private Dialog updateDialog;
    private View updateDialogView = null;
    private boolean showDialog = true;
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    long exitTime = 0;

    MainActivity act;

    public UpdataDialogUtil(MainActivity act) {
        this.act = act;
    }

    public void checkVersion() {
        UpdateVersionReqBean req = new UpdateVersionReqBean();
        req.setPhoneNum(act.userInfoShared.getPhoneNumber());
        req.setChl(AppInfo.getUmengChannel(act));
        HttpTools.addRequest(act, req, new HttpTools.ResponseListener() {

            @Override
            public void onResponse(String response, int code) {
                MLog.d(TAG, response);
                // Failed replies and network errors leave newFlag and the dialog untouched.
                UpdateVersionResBean resBean = new UpdateVersionResBean(response);
                if (resBean.isSuccess()) {
                    mUpdateVersionResBean = resBean;
                    show(resBean);
                }
            }

            @Override
            public void onErrorResponse(VolleyError erro, int code) {

            }
        });
    }

    private void show(UpdateVersionResBean resBean) {
        String version = resBean.getVersion();
        String versionNameStr = AppInfo.getVersion(act);
        // A plain string comparison, so any difference counts as new: server "2.0" against
        // installed "2.1" still sets newFlag.
        newFlag = !versionNameStr.equals(version);

        act.updateSettingDotFlag();

        if (newFlag) {
            act.updateSettingDotFlag();
            String level = resBean.getUpdateLevel();
            // A non-empty level other than "0" forces the update dialog
            if (!TextUtils.isEmpty(level) && !level.equals("0")) {
                if (updateDialog == null) {
                    generateUpDataDialog();
                }
                // Avoids showing a dialog on an activity that is already finishing, whose window
                // is going away.
                if (act.isFinishing()) {
                    return;
                }

                showDialog = false;
                updateDialog.show();
                // The view is filled after show on every call, so a reused dialog always carries
                // the latest title, text and listeners.
                setUpDataDialogView(resBean);
            }

        }
    }

    private void generateUpDataDialog() {
        updateDialog = new Dialog(act);
        updateDialogView = LayoutInflater.from(act).inflate(R.layout.dialog_update_version, null);
        // These padding values are pixels, not density-independent units.
        updateDialogView.setPadding(32, 0, 32, 0);
        updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With the key listener below, this stops a single outside touch or back press from
        // dismissing the forced dialog.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setContentView(updateDialogView);
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // A back press within 2000 ms of the last toast returns false. The dialog then
                // handles the key itself and cancels, which runs onCancel and finishes the
                // activity. Presses at 0 ms and 1500 ms exit; presses 3000 ms apart only show the
                // toast twice.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && ((System.currentTimeMillis() - exitTime) > 2000)) {

                    MyToast.show(act, "再按一次返回键则退出沃助手", Toast.LENGTH_SHORT);
                    exitTime = System.currentTimeMillis();
                    result = true;
                }
                return result;
            }
        });

        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Any cancel of the dialog, whether from the back key or from a button handler,
                // ends the activity.
                act.finish();

            }
        });


    }

    private void setUpDataDialogView(UpdateVersionResBean resBean) {
        TextView dialogTitle = (TextView) updateDialogView.findViewById(R.id.dialog_title);
        TextView dialogContent = (TextView) updateDialogView.findViewById(R.id.content);
        Button okButton = (Button) updateDialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) updateDialogView.findViewById(R.id.cancel_button);
        // Hidden, so the only visible button is the one that starts the download.
        cancelButton.setVisibility(View.GONE);
        dialogTitle.setText(resBean.getTitle());
        dialogContent.setText(resBean.getUpdateDescr());
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DownloadTaskDialog task = new DownloadTaskDialog(act);
                    // Starts the download task with the reply's URL and version. An exception from
                    // creating or starting it is only printed, and the dialog stays.
                    task.execute(resBean.getUrl(), resBean.getVersion());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                String level = resBean.getUpdateLevel();
                // Forced levels keep the dialog open after the download starts. Only an empty or
                // "0" level dismisses it.
                if (TextUtils.isEmpty(level) || level.equals("0")) {
                    updateDialog.cancel();
                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optional levels cancel the dialog, which also finishes the activity through
                // onCancel. Forced levels show a toast instead.
                String level = resBean.getUpdateLevel();
                if (TextUtils.isEmpty(level) || level.equals("0")) {
                    updateDialog.cancel();
                } else {
                    MyToast.show(act, "升级后才能使用");
                }
            }
        });

    }

}
