/*
 * Collects the fault description and a contact phone, prefilled with the logged-in user's number,
 * and hands both to BroadBandFaultActivity before it registers the fault. Typed text survives the
 * view being destroyed: onDestroyView copies it into fields and onCreateView writes it back into
 * the new views. The back button shows the activity's time line again and returns it to step 1.
 */
package com.brinetor.mobile.broadband.fragmentt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinetor.mobile.broadband.BroadBandFaultActivity;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.StringUtils;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

/**
 * 报障第三步: 故障描述和联系电话, then submit. The activity keeps one instance, and the inputs are
 * kept in fields while its view is not shown.
 */
public class BroadBandContactWayFragment extends Fragment {

	private EditText mEditPhenomenon;
	private EditText mEditPhone;
	private String mPhenomenon;
	private String mPhone;

	public BroadBandContactWayFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_broad_band_contact_way, container, false);
		mEditPhenomenon = (EditText) view.findViewById(R.id.edit_fault_phenomenon);
		mEditPhone = (EditText) view.findViewById(R.id.edit_fault_contact_phone);
		// The login number is used only when nothing was saved before; a number the user edited or
		// cleared is saved as a non-null string and is not replaced.
		if (mPhone == null && UserInfoSharedPreferences.isLogin(getActivity())) {
			mPhone = UserInfoSharedPreferences.getPhoneNumber(getActivity());
		}
		mEditPhenomenon.setText(mPhenomenon);
		mEditPhone.setText(mPhone);
		view.findViewById(R.id.btn_fault_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BroadBandFaultActivity activity = (BroadBandFaultActivity) getActivity();
				// The time line hid itself for this step.
				activity.switchUITimeLineViewHide(View.VISIBLE);
				activity.setCurrentStep(1);
			}
		});
		view.findViewById(R.id.btn_fault_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed before both the check and the hand-over, so spaces around the number are
				// dropped.
				String phone = mEditPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone) || !StringUtils.isPhoneNum(phone)) {
					MyToast.show(getActivity(), "请输入正确的11位手机号！");
					return;
				}
				BroadBandFaultActivity activity = (BroadBandFaultActivity) getActivity();
				// Only the phone is validated; an empty description is passed on as an empty
				// string. Both values are handed over before regiserFault is called.
				activity.setFaultAndContactWay(mEditPhenomenon.getText().toString().trim(), phone);
				activity.regiserFault();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		// Untrimmed text is kept so the fields come back exactly as typed.
		mPhenomenon = mEditPhenomenon.getText().toString();
		mPhone = mEditPhone.getText().toString();
		super.onDestroyView();
	}
}
