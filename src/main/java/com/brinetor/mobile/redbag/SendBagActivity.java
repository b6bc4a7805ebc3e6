/*
 * Runs the screen for sending a red bag: the user picks a gift and a recipient number, the server
 * checks the number, the user confirms and sends, and a share dialog follows. startAct fetches the
 * gift list first and passes the raw response in as the "data" extra, and initData parses it into
 * mResBean. Editing the number, picking a contact or pressing Go/Done calls requestIsWomPhone,
 * whose answer sets mNumType. Picking a gift through RedBagSelectActivity sets mRgl. The send
 * button is only enabled through allowSendRedBag, once both are set; confirming calls
 * requestSendRedBag, and a successful send opens showShareDialog.
 */
package com.brinetor.mobile.redbag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brinetor.mobile.job.db.DBUtil;
import com.brinetor.mobile.redbag.bean.Contacts;
import com.brinetor.mobile.redbag.bean.RedGiftListReqBean;
import com.brinetor.mobile.redbag.bean.RedGiftListResBean;
import com.brinetor.mobile.redbag.bean.Rgl;
import com.brinetor.mobile.redbag.bean.SendRedBagReqBean;
import com.brinetor.mobile.redbag.bean.SendRedBagResBean;
import com.brinetor.mobile.redbag.bean.UnionNumReqBean;
import com.brinetor.mobile.redbag.bean.UnionNumResBean;
import com.brinetor.mobile.redbag.widget.RedBagAlertDialog;
import com.brinetor.mobile.utils.ContactsUtils;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.MyToast;
import com.brinetor.mobile.utils.ShareContentUtils;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.BaseActivity;
import com.brinetor.mobile.wom.annotation.ContentViewById;
import com.brinetor.mobile.wom.annotation.ViewById;
import com.brinetor.mobile.wom.hb.HbDataBaseHelper;
import com.brinetor.mobile.wom.http.HttpTools;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.NumberEditText;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.umeng.share.ShareEditDialog;
import com.umeng.share.ShareManager;
import com.umeng.share.bean.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 发送红包
 */
@ContentViewById(R.layout.activity_send_red_bag)
public class SendBagActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = SendBagActivity.class.getSimpleName();
	/**
	 * onActivityResult tells the contact result from the gift-picker result by result code
	 * (RESULT_OK or RedBagSelectActivity.RESULT_CODE), not by this request code.
	 */
	private static final int REQUEST_CONTACT = 1;

	@ViewById(R.id.send_red_bag_btn)
	private Button mSendRedBagBtn;
	@ViewById(R.id.red_bag_select)
	private LinearLayout mRedBagSelect;
	@ViewById(R.id.red_bag_name_text)
	private TextView mRedBagNameText;
	@ViewById(R.id.red_bag_desc_text)
	private TextView mRedBagDescText;
	@ViewById(R.id.phone_book_img)
	private ImageView mPhoneBookImg;
	@ViewById(R.id.phone_number_edit)
	private NumberEditText mPhoneNumberEdit;
	@ViewById(R.id.phone_name_text)
	private TextView mPhoneNameText;
	@ViewById(R.id.phone_num_cue_text)
	private TextView mPhoneNumCueText;
	@ViewById(R.id.red_bag_actionbar)
	UIActionBar mUIActionBar;
	@ViewById(R.id.select_text)
	private TextView mSelectText;

	/**
	 * Holds two gift lists: rgls is offered by default and frls when the number check answers type
	 * 4.
	 */
	private RedGiftListResBean mResBean;
	/**
	 * Last accepted answer for the recipient number. It is null while unchecked, after any edit,
	 * after a type-1 answer and after a failed check; its type is sent with the gift.
	 */
	private UnionNumResBean mNumType;
	/**
	 * Maps phone number to contact name; it is loaded once in initData and read by setPhoneName.
	 */
	private Map<String, String> mContacts;
	private String mNumCueColor = "#1c1c1c";
	private String mNumCueStr;
	/**
	 * Set just before the contact picker writes the field, so the text change this causes checks
	 * the number whatever its length.
	 */
	private boolean mIsBookSelect;
	/**
	 * Created on the first send and reused for later sends.
	 */
	private RedBagAlertDialog mRedBagDialog;
	private UserInfoSharedPreferences mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		int color = Color.parseColor("#a6473a");
		mUIActionBar.setBackgroundColor(color);
		mUIActionBar.setBottomLineVisibility(View.GONE);
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_white_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		mUIActionBar.setTitle("送红包", Color.WHITE);
	}

	@Override
	public void addListener() {
		super.addListener();
		mRedBagSelect.setOnClickListener(this);
		mPhoneNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit voids the previous check, so an answer given for an older number
				// cannot be used for sending.
				mNumType = null;
				mSendRedBagBtn.setEnabled(false);
				// Typing the eleventh digit starts a check, while ten digits only show the cue. A
				// contact pick forces a check at any length.
				if (mIsBookSelect || s.toString().length() == 11) {
					requestIsWomPhone();
				} else {
					// Shorter input shows the stored cue text and colour, which a type-1 answer
					// may have replaced with its own message in red (until a number is accepted).
					mPhoneNumCueText.setTextColor(Color.parseColor(mNumCueColor));
					setNumCueText(mNumCueStr);
				}
				// Cleared here so only the first change after a contact pick is forced.
				mIsBookSelect = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mPhoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_GO) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					// As for an edit: the new answer decides whether sending is allowed.
					mNumType = null;
					mSendRedBagBtn.setEnabled(false);
					requestIsWomPhone();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		mPhoneBookImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				HbDataBaseHelper.incrementCount(SendBagActivity.this, "1.1.8.1.1");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);
				// The picked contact comes back in onActivityResult with RESULT_OK.
				startActivityForResult(intent, REQUEST_CONTACT);
			}
		});
		mSendRedBagBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// mUserInfo and mContacts must be set here, before any text change reaches setPhoneName.
		mNumCueStr = getString(R.string.input_full_info);
		mUserInfo = new UserInfoSharedPreferences(this);
		mContacts = ContactsUtils.getPhoneContacts(this);
		String value = getIntent().getStringExtra("data");
		// The extra holds the gift-list response already fetched by startAct, so the list is not
		// requested again.
		mResBean = new RedGiftListResBean(value);
		buildGiftNames();
		mRedBagNameText.setText(mResBean.dname);
		mRedBagDescText.setText(mResBean.ddesc);
	}

	/**
	 * Gift names in rgls order, so the index the picker returns maps straight back into rgls.
	 */
	String[] mRglNames;
	/**
	 * Last index chosen from rgls, passed back so the picker reopens there; the frls picker always
	 * opens at 0.
	 */
	private int mSelectIndex;

	/**
	 * Copies each gift's nstr into arrays in list order, so a picker index such as 2 means
	 * rgls.get(2) or frls.get(2).
	 */
	private void buildGiftNames() {
		mRglNames = new String[mResBean.rgls.size()];
		for (int i = 0; i < mResBean.rgls.size(); i++) {
			Rgl rgl = mResBean.rgls.get(i);
			mRglNames[i] = rgl.nstr;
		}
		mFrlNames = new String[mResBean.frls.size()];
		for (int i = 0; i < mResBean.frls.size(); i++) {
			Rgl rgl = mResBean.frls.get(i);
			mFrlNames[i] = rgl.nstr;
		}
	}

	/**
	 * Currently chosen gift, from rgls or frls; null until a gift is picked or after setDescText.
	 */
	Rgl mRgl;
	String[] mFrlNames;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.send_red_bag_btn:
				HbDataBaseHelper.incrementCount(this, "1.1.8.1.2");
				sendRedBag();
				break;
			case R.id.red_bag_select:
				// A type-4 number chooses from frls, and every other state chooses from rgls.
				if (isType4()) {
					RedBagSelectActivity.startAct(this, mFrlNames, 0);
				} else {
					RedBagSelectActivity.startAct(this, mRglNames, mSelectIndex);
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Fills the confirmation template by replacing its TEL and NAME placeholders, and for the sure
	 * template also WOBEI with mRgl.wbn, so a wbn of 50 becomes "50".
	 */
	private void sendRedBag() {
		// The title and both button listeners are set once; later calls only change the message.
		if (mRedBagDialog == null) {
			mRedBagDialog = RedBagAlertDialog.getInstance(this);
			mRedBagDialog.withTitle("温馨提示");
			mRedBagDialog.withButton1Text("赠送");
			mRedBagDialog.setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HbDataBaseHelper.incrementCount(SendBagActivity.this, "1.1.8.1.2.1");
					// 赠送
					mRedBagDialog.dismiss();
					// The request shows its own loading dialog once the confirmation is dismissed.
					requestSendRedBag();
				}
			});
			mRedBagDialog.setButton2Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HbDataBaseHelper.incrementCount(SendBagActivity.this, "1.1.8.1.2.2");
					mRedBagDialog.dismiss();
				}
			});
		}
		String phone = mPhoneNumberEdit.getText().toString();

		String msg;
		// When isf is 1 the surefree template is used, and WOBEI is not replaced.
		if (mRgl.isf == 1) {
			msg = mResBean.surefree.replace("TEL", phone);
			msg = msg.replace("NAME", mRgl.name);
		} else {
			msg = mResBean.sure;
			msg = msg.replace("WOBEI", String.valueOf(mRgl.wbn)).replace("TEL", phone);
			msg = msg.replace("NAME", mRgl.name);
		}
		mRedBagDialog.withMessage(msg);
		mRedBagDialog.show();
	}

	private boolean isType4() {
		return (mNumType != null) && (mNumType.type == 4);
	}

	private void requestIsWomPhone() {
		// Shows the contact label, hides the keyboard and shows loading, then sends the user's own
		// number with the number to check.
		String number = mPhoneNumberEdit.getText().toString().trim();
		setPhoneName(number);
		KeyBoardCancle();
		LoadingDialog.showDialog(this);
		MyToast.show(this, R.string.check_phone_num, Toast.LENGTH_SHORT);
		UnionNumReqBean reqBean = new UnionNumReqBean();
		reqBean.num = mUserInfo.getPhoneNumber();
		reqBean.gnum = number;
		final Activity activity = this;
		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(SendBagActivity.this);
				MLog.d(TAG, response);
				// The answer is stored before the success test; on failure or type 1 it is set
				// back to null, so sending stays disabled.
				mNumType = new UnionNumResBean(response);
				if (mNumType.isSuccess()) {
					setNumCueText(mNumType.getMessage());
					// A type-1 message becomes the stored cue in red, so shorter edits keep
					// showing it until an accepted answer resets it.
					if (mNumType.type == 1) {
						mNumCueStr = mNumType.getMessage();
						mNumCueColor = "#bc4333";
						mPhoneNumCueText.setTextColor(Color.parseColor(mNumCueColor));
						mNumType = null;
					} else {
						// An accepted number puts back the default cue, which a shorter edit shows.
						mNumCueStr = getString(R.string.input_full_info);
						mNumCueColor = "#1c1c1c";
						mPhoneNumCueText.setTextColor(Color.parseColor("#1c1c1c"));
						// Type 4 clears a gift taken from rgls and then preselects frls.get(0) if
						// frls has one. Types 2 and 3 clear a gift taken from frls. Any other type
						// keeps the current gift.
						switch (mNumType.type) {
							case 4:
								if (mResBean.rgls.contains(mRgl)) {
									setDescText();
								}
								if (mResBean.frls.size() > 0) {
									mRgl = mResBean.frls.get(0);
									mSelectText.setText(mRgl.name);
									mRedBagNameText.setText(mRgl.name);
									mRedBagDescText.setText(mRgl.desc);
								}
								break;
							case 2:
							case 3:

								if (mResBean.frls.contains(mRgl)) {
									setDescText();
								}
								break;
							default:

								break;
						}
						// Enables sending only if a gift is still chosen after the switch above.
						allowSendRedBag();
					}
				} else {
					MyToast.show(activity, mNumType.getMessage());
					mNumType = null;
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				// Both callers null mNumType before the request, so after a network error sending
				// stays disabled.
				LoadingDialog.dismissDialog(SendBagActivity.this);
				MyToast.show(activity, "网络连接失败！");
			}
		});
	}

	/**
	 * Drops the chosen gift and shows the list's default name and description, so the user must
	 * pick again.
	 */
	private void setDescText() {
		mRgl = null;
		mSelectText.setText("");
		mRedBagNameText.setText(mResBean.dname);
		mRedBagDescText.setText(mResBean.ddesc);

	}

	/**
	 * The user's own number shows the stored user name; any other number is looked up in the
	 * contact map. A name equal to the number clears the label, a name over four characters is
	 * cut, so "ABCDEFG" becomes "ABCD...", and a missing name shows the stranger text.
	 */
	private void setPhoneName(String phone) {
		String name = mUserInfo.getUserName();
		if (!phone.equals(mUserInfo.getPhoneNumber())) {
			name = mContacts.get(phone);
		}
		if (phone.equals(name)) {
			mPhoneNameText.setText("");
		} else {
			if (!TextUtils.isEmpty(name)) {
				if (name.length() > 4) {
					name = name.substring(0, 4) + "...";
				}
				mPhoneNameText.setText(name);
			} else {
				mPhoneNameText.setText(getString(R.string.stranger));
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Uses the same type-4 test as onClick, so the index is read from the list the picker
		// showed.
		if ((resultCode == RedBagSelectActivity.RESULT_CODE) && (data != null)) {
			int index = data.getIntExtra("SelectIndex", 0);
			if (isType4()) {
				mRgl = mResBean.frls.get(index);
				mSelectText.setText(mRgl.name);

			} else {
				mRgl = mResBean.rgls.get(index);
				mSelectText.setText(mRgl.name);
				// Only an rgls choice is remembered for reopening the picker.
				mSelectIndex = index;
			}
			mRedBagNameText.setText(mRgl.name);
			mRedBagDescText.setText(mRgl.desc);
			allowSendRedBag();
		} else if (resultCode == RESULT_OK) {// 请求通讯录返回的
			// Set before setText, because setText fires the text watcher that reads this flag.
			mIsBookSelect = true;
			Uri contactData = data.getData();
			Contacts contacts = ContactsUtils.getPhoneNumber(this, contactData);
			String phoneNumber = contacts.getPhoneNumber();
			String phoneName = contacts.getPhoneName();
			MLog.d(TAG, "phoneName:" + phoneName + ",phoneNumber:" + phoneNumber);

			if (TextUtils.isEmpty(phoneNumber)) {
				mPhoneNumberEdit.setText("");
			} else {
				mPhoneNumberEdit.setText(phoneNumber);
			}
		}

	}

	private void setNumCueText(String str) {
		mPhoneNumCueText.setText(str);
	}

	/**
	 * Only ever enables; callers disable the button before each new check.
	 */
	private void allowSendRedBag() {
		if ((mNumType != null) && (mRgl != null)) {
			mSendRedBagBtn.setEnabled(true);
		}
	}

	/**
	 * Fetches the gift list before opening the screen. On success the raw response string travels
	 * as the "data" extra. On failure a toast is shown and the screen is not opened.
	 */
	public static void startAct(final Activity context) {
		LoadingDialog.showDialog(context);
		RedGiftListReqBean reqBean = new RedGiftListReqBean();
		UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(context);
		reqBean.num = userInfo.getPhoneNumber();

		HttpTools.addRequest(context, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				MLog.d(TAG, response);
				LoadingDialog.dismissDialog(context);
				RedGiftListResBean resBean = new RedGiftListResBean(response);
				if (resBean.isSuccess()) {
					Intent intent = new Intent(context, SendBagActivity.class);
					intent.putExtra("data", response);
					context.startActivity(intent);
				} else {
					MyToast.show(context, resBean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(context);
				MyToast.show(context, "网络连接失败！");
			}
		});
	}

	public void KeyBoardCancle() {
		// peekDecorView returns null before the window's views exist, and the null check then
		// skips hiding the keyboard.
		View view = getWindow().peekDecorView();// 当前的视图
		// 隐藏虚拟键盘
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Sends the sender, the recipient, the type from the last accepted check and the chosen gift
	 * id. It relies on mNumType and mRgl both being set, the condition under which allowSendRedBag
	 * enables the button.
	 */
	private void requestSendRedBag() {
		String number = mPhoneNumberEdit.getText().toString().trim();
		LoadingDialog.showDialog(this);
		UserInfoSharedPreferences userInfo = new UserInfoSharedPreferences(this);
		SendRedBagReqBean reqBean = new SendRedBagReqBean();
		reqBean.num = userInfo.getPhoneNumber();
		reqBean.gnum = number;
		reqBean.type = mNumType.type;
		reqBean.gid = mRgl.id;
		final Activity activity = this;
		HttpTools.addRequest(this, reqBean, new HttpTools.ResponseListener() {
			@Override
			public void onResponse(String response, int code) {
				LoadingDialog.dismissDialog(SendBagActivity.this);
				MLog.d(TAG, response);
				SendRedBagResBean bean = new SendRedBagResBean(response);
				if (bean.isSuccess()) {
					showShareDialog(bean);
				} else {
					MyToast.show(activity, bean.getMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError erro, int code) {
				LoadingDialog.dismissDialog(SendBagActivity.this);
				MyToast.show(activity, "网络连接失败！");
			}
		});
	}

	/**
	 * A tp of 0 picks the SEND_RED_BAG_NOR template, and any other value picks SEND_RED_BAG_WOM.
	 * For the chosen platform the content is filled, the click is logged under its menu id through
	 * DBUtil and HbDataBaseHelper, and the share starts; its completion callback does nothing.
	 */
	private void showShareDialog(final SendRedBagResBean bean) {
		final int shareType;
		if (bean.tp == 0) {
			shareType = ShareContent.SEND_RED_BAG_NOR;
		} else {
			shareType = ShareContent.SEND_RED_BAG_WOM;
		}

		ShareEditDialog shareDialog = new ShareEditDialog(this, new ShareEditDialog.WayCallBackListener() {
			@Override
			public void wayCallBack(SHARE_MEDIA way) {
				ShareContentUtils mShareUtil = new ShareContentUtils(SendBagActivity.this);
				ShareContent sc = mShareUtil.getShareContent(shareType, way);
				buildShareContent(sc, bean);
				String logid = mShareUtil.getMenuId(ShareContentUtils.SEND_RED_BAG_SHARE, way);
				DBUtil.saveClickLog(logid);
				// 对日志进行统计
				HbDataBaseHelper.incrementCount(SendBagActivity.this, logid);
				ShareManager.share(SendBagActivity.this, sc, new ShareManager.ShareCallBackListener() {
					@Override
					public void onComplete(ShareContent shareContent) {

					}
				});
			}
		});
		shareDialog.setPointMessage(bean.getMessage());
		shareDialog.show();
	}

	private void buildShareContent(ShareContent shareContent, SendRedBagResBean bean) {
		String str = shareContent.getContent();
		str = str.replace("@name", mRgl.name);
		str = str.replace("@time", bean.time);
		shareContent.setContent(str);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with UmengUtils.onResume below to mark the screen's visible period.
		UmengUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
	}
}
