/*
 * Screen for creating a member, or for editing the one passed in the "member" extra. When editing,
 * it fills in name, sex, birthday and head image from that bean. The user can pick a birthday and
 * take or choose a photo, and the form is saved through HuihuiApi. A picked photo is uploaded on a
 * background thread, and the returned URL reaches uploadPath through resultHandler, so a save
 * sends the URL from the last successful upload. After a successful save a new member is also
 * stored in the local database, handed back to the caller according to the "bIsfastAddMember" and
 * "MemberSelect" extras, and bound to cached devices that have no member name; an edit just
 * finishes.
 */
package com.melraren.huihui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.TimePickerView;
import com.melraren.huihui.MApplication;
import com.melraren.huihui.R;
import com.melraren.huihui.config.AppSettings;
import com.melraren.huihui.db.TemperatureDatabase;
import com.melraren.huihui.entity.DeviceInfoBean;
import com.melraren.huihui.entity.MemberBean;
import com.melraren.huihui.entity.MemberEntity;
import com.melraren.huihui.entity.ServiceResult;
import com.melraren.huihui.network.HuihuiApi;
import com.melraren.huihui.network.NetUtils;
import com.melraren.huihui.network.PhotoUploader;
import com.melraren.huihui.util.CommonUtils;
import com.melraren.huihui.util.ImagePicker;
import com.melraren.huihui.util.StringUtils;
import com.melraren.huihui.util.ToastUtils;
import com.melraren.huihui.widget.DismissablePopupWindow;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class AddMemberActivity extends BaseActivity implements TextWatcher, View.OnTouchListener{

	/**
	 * Member being edited, or null when adding. Its serial is sent on save, and an empty serial
	 * marks a new member all through saveMember.
	 */
	private MemberBean mb;
	private TextView titleView;
	private ImageView ivLeft;

	private LayoutInflater inflater;
	private TimePickerView timePicker;
	private DismissablePopupWindow photoPopup;
	private TextView photographView;
	private TextView albumsView;
	private LinearLayout cancelView;
	private ImagePicker imagePicker;
	/**
	 * Set from the "MemberSelect" extra; when true, a newly created member is handed back with
	 * RESULT_OK.
	 */
	private boolean memberSelectMode = false;
	/**
	 * Set from the "bIsfastAddMember" extra; when true, any successful save returns the member's
	 * serial, name and picture URL with ThermometryActivity.RESULT_ADD_MEMBER.
	 */
	private boolean bIsfastAddMember = false;
	/**
	 * Head image URL sent on save. It starts empty, takes the edited member's URL, and is replaced
	 * by each successful upload result.
	 */
	public String uploadPath = "";

	@BindView(R.id.et_name)
	EditText etName;
	@BindView(R.id.rb_man)
	RadioButton rbMan;
	@BindView(R.id.rb_woman)
	RadioButton rbWoman;
	@BindView(R.id.gp_type)
	RadioGroup gpType;
	@BindView(R.id.tv_bir)
	TextView tvBir;
	@BindView(R.id.iv_head)
	ImageView ivHead;
	@BindView(R.id.btn_ok)
	Button btnOk;
	@BindView(R.id.rl_1)
	RelativeLayout rl1;
	@BindView(R.id.rl_2)
	RelativeLayout rl2;
	@BindView(R.id.rl_3)
	RelativeLayout rl3;
	@BindView(R.id.rl_4)
	RelativeLayout rl4;
	@BindView(R.id.rl_root)
	RelativeLayout rlRoot;
	@BindView(R.id.tv_xingbie)
	TextView tvXingbie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews, which uses it to fill in the form.
		mb = (MemberBean) getIntent().getSerializableExtra("member");
		setContentView(R.layout.activity_add_member);
		ButterKnife.bind(this);
		initViews();
		// The mode flags are only read in the save callbacks, so reading them after the views are
		// set up is early enough.
		readIntentExtras();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("MemberSelect")){
			memberSelectMode = intent.getBooleanExtra("MemberSelect", false);
		}
		if(intent != null && intent.hasExtra("bIsfastAddMember")){
			bIsfastAddMember = intent.getBooleanExtra("bIsfastAddMember", false);
		}
	}

	private void initViews() {
		rlRoot.setOnTouchListener(this);
		rbWoman.setOnTouchListener(this);
		rbMan.setOnTouchListener(this);
		tvBir.setOnTouchListener(this);
		etName.addTextChangedListener(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_center);
		titleView.setText(getString(R.string.tjcy));
		timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		// 时间选择后回调
		timePicker.setRange(1900, 2050);
		// Defaults to today; when editing, it is replaced below by the member's birthday if that
		// parses.
		timePicker.setTime(new Date());
		timePicker.setCyclic(false);
		timePicker.setCancelable(true);
		timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				// Uses the same yyyy-MM-dd pattern the stored birthday is parsed with, so an
				// edited value keeps its format.
				tvBir.setText(AddMemberActivity.formatDate(date));
			}
		});
		if (mb != null) {
			uploadPath = mb.getPicUrl();
			CommonUtils.loadHeadImage(getActivity(), uploadPath, ivHead);
			// Sex "0" checks man; any other value, including null, checks woman.
			if ("0".equals(mb.getSex())) {
				rbWoman.setChecked(false);
				rbMan.setChecked(true);
			} else {
				rbMan.setChecked(false);
				rbWoman.setChecked(true);
			}
			tvBir.setText(mb.getBirthday());
			etName.setText(mb.getMemberName());
			// If the stored birthday is not in yyyy-MM-dd form, the label still shows it as stored
			// while the picker stays on today.
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date selectDate = format.parse(mb.getBirthday());
				timePicker.setTime(selectDate);
			} catch (ParseException e) {
			}
		}
		initImagePicker();
	}

	private void initImagePicker() {
		imagePicker = new ImagePicker(new ImagePicker.ImagePickCallback() {
			@Override
			public void onPicked(Uri uri) {
				// A null URI or one with an empty path is ignored, and the current image stays.
				if (uri == null || TextUtils.isEmpty(uri.getPath())) {
					return;
				}
				// The URI is turned into a local file path and uploaded to the member head image
				// endpoint; the outcome comes back through resultHandler.
				uploadHeadImage(CommonUtils.getFilePathFromUri(
						AddMemberActivity.this, uri),
						"app/user/uploadMemberHeadImg.html");
			}

			@Override
			public void onCancel() {
			}
		});
	}


	/**
	 * Its no-argument constructor binds it to the thread that builds the activity, the main
	 * thread, so the image view can be updated here even though the upload ran elsewhere.
	 */
	protected Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = msg.getData().getString("result");
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only code "0000" counts as success, and then "message" holds the new image
					// URL. Any other code or a parse error leaves uploadPath as it was.
					if ("0000".equals(jsonObject.getString("code"))) {
						uploadPath = jsonObject.getString("message");
						CommonUtils.loadHeadImage(getActivity(), uploadPath,
								ivHead);
					}
				} catch (Exception e) {
				}
			}
		};
	};

	public static String formatDate(Date date) {// 格式化日期
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	/**
	 * Hides the soft keyboard for the name field. It runs on every registered touch.
	 */
	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
	}

	@OnClick(R.id.tv_bir)
	public void tvbir() {
		timePicker.show();
	}
	
	@OnClick(R.id.rl_1)
	public void upateHead() {
		showPhotoPopup(ivHead);
	}

	public void initPop(View pop) {
		photographView = (TextView) pop.findViewById(R.id.photograph);
		albumsView = (TextView) pop.findViewById(R.id.albums);
		cancelView = (LinearLayout) pop.findViewById(R.id.cancel);
		photographView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice closes the popup; the chosen image arrives later through
				// onActivityResult and the picker callback.
				imagePicker.openCamera(AddMemberActivity.this);
				photoPopup.dismiss();
			}
		});
		albumsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imagePicker.openAlbum(AddMemberActivity.this);
				photoPopup.dismiss();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPopup.dismiss();
			}
		});
	}

	private void uploadHeadImage(final String localPhotoPath,
			final String uploadUrl) {
		// The upload runs on its own thread. An IOException is only logged, so the shown image and
		// uploadPath stay unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					PhotoUploader uploader = new PhotoUploader();
					uploader.upload(localPhotoPath, uploadUrl,
							AddMemberActivity.this.resultHandler);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showPhotoPopup(View view) {
		
		// Built once and reused; initPop wires its three buttons only on that first build.
		if (null == photoPopup) {
			View v = inflater.inflate(R.layout.pop_select_photo, null);
			photoPopup = new DismissablePopupWindow(v,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					new DismissablePopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Restores full window opacity after the dimming applied before each
							// show.
							CommonUtils.setWindowAlpha(getActivity(), 1f);
						}
					});
			initPop(v);
		}
		// Dims the window to 60% opacity while the popup is open.
		CommonUtils.setWindowAlpha(getActivity(), 0.6f);
		photoPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
		photoPopup.setFocusable(true);
		photoPopup.setOutsideTouchable(true);
		photoPopup.setBackgroundDrawable(new BitmapDrawable());
		photoPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		photoPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);

	}

	@OnClick(R.id.btn_ok)
	public void addMember() {
		String name = etName.getText().toString();
		String sex = "0";
		// Any checked id other than rb_man, including none (-1), saves sex "1".
		if (gpType.getCheckedRadioButtonId() == R.id.rb_man) {
			sex = "0";
		} else {
			sex = "1";
		}
		// The name must be non-empty, and the birthday label must differ from its placeholder
		// text, which stays until a date is picked or an edited member fills it in.
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(getActivity(), getString(R.string.pleseupdate));
		} else if (tvBir.getText().equals(getString(R.string.xzcs))) {
			ToastUtils.showToast(getActivity(), getString(R.string.pxzcs));
		} else {
			String birthday = tvBir.getText().toString();
			// An empty serial tells saveMember that this is a new member.
			String memserial = mb != null ? mb.getPkSerial() : "";
			saveMember(name, memserial, sex, birthday);
		}
	}
	
	private void bindDeviceMember(final String macCode, final String memserial, final String name){
		HuihuiApi.setCurrentMember(getActivity(), macCode, memserial, new NetUtils.ResponseCallback<ServiceResult>() {
			
			@Override
			public void onSuccess(ServiceResult data) {
				// On code "0000" the device record in the app-wide device map gets the new
				// member's name and serial, then the screen finishes.
				if(data.getCode().equals("0000")){
					DeviceInfoBean device = MApplication.getInstance().getDeviceMap().get(macCode);
					device.setMemberName(name);
					device.setMemberSerial(memserial);
					finish();
				}else{
					Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String failure) {
				Toast.makeText(getActivity(), failure, Toast.LENGTH_SHORT).show();
			}
		}, MemberEntity.class);
	}

	private void saveMember(final String name, final String memserial,
			final String sex, final String birthday) {
		HuihuiApi.addOrModifyMember(getActivity(), memserial, name, uploadPath,
				sex, birthday, new NetUtils.ResponseCallback<ServiceResult>() {

					@Override
					public void onSuccess(ServiceResult data) {
						// For a new member the response "message" carries the new serial, which is
						// then used for the result, the local row and the device binding.
						if (data.getCode().equals("0000")) {
							if (bIsfastAddMember){

								Intent intent = new Intent();
								// For an edit, the existing serial is returned instead of the
								// response message.
								if("".equals(memserial)) {
									intent.putExtra("PkSerial", data.getMessage());
								}else{
									intent.putExtra("PkSerial", memserial);
								}
								intent.putExtra("MemberName", name);
								intent.putExtra("PicUrl", uploadPath);		
								setResult(ThermometryActivity.RESULT_ADD_MEMBER, intent);	
							}
							// Only new members are inserted locally, recorded under the logged-in
							// user's name.
							if("".equals(memserial)) {
								MemberBean memberBean;
								memberBean = new MemberBean();
								memberBean.setMemberName(name);
								memberBean.setPicUrl(uploadPath);
								memberBean.setPkSerial(data.getMessage());
								memberBean.setBirthday(birthday);
								memberBean.setSex(sex);
								memberBean.setUserName(AppSettings.getUser().getUserName());
								TemperatureDatabase.getInstance().insertMember(memberBean);
							}
							// A new member goes on to device binding, which decides when to
							// finish; an edit finishes here.
							if("".equals(memserial)){
								onMemberSaved(data.getMessage(), name);
							}else{
								finish();
							}
						} else {
							Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(String failure) {
						Toast.makeText(getActivity(), failure, Toast.LENGTH_SHORT).show();
					}
				}, ServiceResult.class);
	}

	/**
	 * In member-select mode the new member is returned with RESULT_OK (-1), which replaces any
	 * fast-add result set earlier. Every cached device without a member name gets bound to the new
	 * member. If any were bound, finishing is left to the bind callbacks; otherwise the screen
	 * finishes at once.
	 */
	private void onMemberSaved(String memserial, String name){
		if (memberSelectMode){
			Intent intent = new Intent();
			intent.putExtra("PkSerial", memserial);
			intent.putExtra("MemberName", name);
			intent.putExtra("PicUrl", uploadPath);
			setResult(RESULT_OK, intent);
		}
		boolean isAllBinded = true;
    	// Each device without a member name gets its own bind request, so several requests may be
    	// in flight, and each success calls finish.
    	for(Map.Entry<String, DeviceInfoBean> entry : MApplication.getInstance().getDeviceMap().entrySet()){
        	DeviceInfoBean item = entry.getValue();
        	if(TextUtils.isEmpty(item.getMemberName())){
        		isAllBinded = false;
        		bindDeviceMember(item.getMacCode(), memserial, name);
        	}
        }
    	if(isAllBinded){
    		finish();
    	}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch continue, so the radio buttons still toggle and the
		// birthday click still fires.
		hideKeyboard();
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The limit is 16 as measured by StringUtils.getByteLength, not a character count. setText
		// re-enters this method, which does nothing further once the measured length is 16 or
		// less; the cursor is then moved to the end.
		int length = StringUtils.getByteLength(etName.getText().toString());
		if(length > 16){
			String newName = etName.getText().toString();
			etName.setText(StringUtils.truncateToWidth(newName));
			etName.setSelection(etName.getText().toString().length());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request codes 2, 3 and 4 go to the image picker; all others are ignored.
		switch (requestCode) {
		case 2:
		case 3:
		case 4:
			imagePicker.onActivityResult(this, requestCode, resultCode, intent);
			break;

		default:
			break;
		}
	}

}
