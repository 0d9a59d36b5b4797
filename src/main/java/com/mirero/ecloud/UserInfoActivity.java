/*
 * Shows a user's profile and lets them change sex, mobile phone, signature, office, home and
 * emergency numbers, email and avatar. onCreate chooses the user id and creates a
 * UserEditController with this activity as its screen. init wires the views, then asks the
 * controller to load data, and the controller fills the labels through the UserEditScreen setters.
 * Each row click preloads a reused EditText and calls showDialog with an EDIT_* id; an OK handler
 * updates the label and forwards the value to the controller only when it differs. Avatar changes
 * chain three activity results: gallery (1) or camera (2), then crop (3), whose bitmap is saved to
 * a file and passed to the controller.
 */
package com.mirero.ecloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.controller.UserEditController;
import com.mirero.ecloud.ui.UserEditScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;

/**
 * Acts both as the screen the controller writes into and as the click listener for the editable
 * rows; the email row goes through email_edit instead of onClick.
 */
public class UserInfoActivity extends BaseActivity implements UserEditScreen, View.OnClickListener {

	public static final String TAG = "UserInfoActivity";

	private TextView tv_nick;
	private ImageView iv_user_logo;
	private RelativeLayout sex_select;
	private RelativeLayout logo_edit;
	private RelativeLayout phone_edit;
	private RelativeLayout emegtel_edit;
	private RelativeLayout hometel_edit;
	private RelativeLayout tel_edit;

	private EditText emailEdit;
	private EditText phoneEdit;

	private TextView tv_user_tel;
	private TextView tv_user_sex;
	private TextView tv_sign;
	private TextView tv_user_pos;
	private TextView tv_user_dept;
	private TextView tv_user_code;
	private TextView tv_user_email;
	private TextView tv_user_phone;
	private TextView tv_hometel;
	private TextView tv_emegtel;
	/**
	 * Labels indexed by the same integer that controller.setSex receives and setSex displays.
	 */
	private String[] sexSelect;
	private String[] album_select;
	/**
	 * Last accepted signature, used to preload signEdit; it stays empty until the controller
	 * supplies a non-blank signature or the user saves one.
	 */
	private String sign = "";
	/**
	 * Snapshot of the office, home or emergency number, whichever row was opened last; onClick
	 * sets it before showing the dialog and the OK handler compares the trimmed input with it.
	 */
	private String tel = "";
	/**
	 * Cropped avatar received with request code 3, kept so onDestroy can recycle it.
	 */
	private Bitmap bitmap;
	private EditText signEdit;
	private EditText telEdit;
	private EditText hometelEdit;
	private EditText emetelEdit;
	private int userid = 0;
	private UserEditController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		// After recreation the saved id is reused, so the screen keeps showing the same user
		// instead of rereading login info.
		if (savedInstanceState != null) {
			userid = savedInstanceState.getInt("userid");
		} else {
			userid = app.getLoginInfo().getUserid();
		}
		// The controller must exist before init, because init ends with controller.initData.
		controller = new UserEditController(this, this);
		controller.initialize();
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("userid", userid);
	}

	private void init() {
		initHeader();
		setTopTitle(R.string.main_label_userinfo);
		hiddenFunctionButton();

		sexSelect = getResources().getStringArray(
				R.array.arrays_userinfo_sex);
		album_select = getResources().getStringArray(
				R.array.arrays_userinfo_album);

		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_pos = (TextView) findViewById(R.id.tv_user_pos);
		tv_user_dept = (TextView) findViewById(R.id.tv_user_dept);
		tv_user_code = (TextView) findViewById(R.id.tv_user_code);
		tv_user_tel = (TextView) findViewById(R.id.tv_user_tel);
		tv_hometel = (TextView) findViewById(R.id.tv_home_tel);
		tv_emegtel = (TextView) findViewById(R.id.tv_emeg_tel);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_sign.setOnClickListener(this);

		// Each dialog's EditText is created once in code and reused on every showing, so onClick
		// must load its text before calling showDialog.
		phoneEdit = new EditText(this);
		phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneEdit.setSingleLine(true);
		// A mobile number is capped at 11 characters as typed.
		InputFilter[] filters = { new InputFilter.LengthFilter(11) };
		phoneEdit.setFilters(filters);

		signEdit = new EditText(this);
		// Allows 50 characters, but the signature limit is checked as 45 bytes in the platform
		// default charset; with UTF-8 a CJK character takes 3 bytes, so 16 such characters (48
		// bytes) already trigger the warning.
		InputFilter[] sign_filters = { new InputFilter.LengthFilter(50) };
		signEdit.setFilters(sign_filters);

		signEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns after each edit and does not block typing; the OK handler is what
				// refuses an oversized signature.
				if (s.toString().getBytes().length > 45) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
									R.string.sign_length_warning),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		hometelEdit = new EditText(this);
		hometelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		hometelEdit.setSingleLine(true);
		// Office and home numbers allow 20 characters; the emergency number below allows 11.
		InputFilter[] homefilters = { new InputFilter.LengthFilter(20) };
		hometelEdit.setFilters(homefilters);

		emetelEdit = new EditText(this);
		emetelEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		emetelEdit.setSingleLine(true);
		InputFilter[] emetelFilters = { new InputFilter.LengthFilter(11) };
		emetelEdit.setFilters(emetelFilters);

		telEdit = new EditText(this);
		telEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		telEdit.setSingleLine(true);
		InputFilter[] telfilters = { new InputFilter.LengthFilter(20) };
		telEdit.setFilters(telfilters);

		emailEdit = new EditText(this);
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		emailEdit.setSingleLine(true);
		InputFilter[] efilters = { new InputFilter.LengthFilter(32) };
		emailEdit.setFilters(efilters);

		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_user_sex = (TextView) findViewById(R.id.tv_user_sex);
		iv_user_logo = (ImageView) findViewById(R.id.iv_user_logo);
		iv_user_logo.setOnClickListener(this);
		sex_select = (RelativeLayout) findViewById(R.id.user_sex_select_layout);
		sex_select.setOnClickListener(this);

		phone_edit = (RelativeLayout) findViewById(R.id.user_phone_edit_layout);
		phone_edit.setOnClickListener(this);
		logo_edit = (RelativeLayout) findViewById(R.id.user_logo_edit_div);
		logo_edit.setOnClickListener(this);

		emegtel_edit = (RelativeLayout) findViewById(R.id.emegtel_layout);
		emegtel_edit.setOnClickListener(this);
		hometel_edit = (RelativeLayout) findViewById(R.id.hometel_layout);
		hometel_edit.setOnClickListener(this);

		tel_edit = (RelativeLayout) findViewById(R.id.tel_layout);
		tel_edit.setOnClickListener(this);

		controller.initData(userid);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Single-choice list whose initial check of item 0 is corrected by onPrepareDialog every
		// time the dialog is shown.
		case EDIT_SEX:{
			AlertDialog.Builder builderSex = new AlertDialog.Builder(this);
			builderSex.setTitle(getResources().getString(R.string.set_sex));
			builderSex.setSingleChoiceItems(sexSelect, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String select = sexSelect[which];
							// Selecting the option already shown closes the dialog without a
							// controller call.
							if (!select
									.equals(tv_user_sex.getText().toString())) {
								tv_user_sex.setText(select);
								controller.setSex(which);
							}

						}
					});

			builderSex.setNeutralButton(
					getResources().getString(R.string.cancel), null);
			dialog = builderSex.create();
			break;
		}
		case EDIT_PHONE:{
			AlertDialog.Builder builderPhone = new AlertDialog.Builder(this);
			builderPhone.setTitle(getResources()
					.getString(R.string.set_phone));
			builderPhone.setView(phoneEdit);
			builderPhone.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The keyboard is hidden explicitly, since dismissing the dialog alone
							// may leave it on screen.
							hideSoftInput(phoneEdit);
							String ephone =  phoneEdit.getText().toString();
							if (!ephone.equals( tv_user_phone.getText().toString())) {
								tv_user_phone.setText(phoneEdit.getText()
										.toString());
								controller.setPhone(ephone);
							}
						}
					});
			builderPhone.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(phoneEdit);
						}
					});

			dialog = builderPhone.create();
			break;
		}
		case EDIT_ALBUM: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.set_logo));
			builder.setItems(album_select, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 opens a picker for any image type with request code 1; index 1
					// starts the camera writing to mypicture.jpg on external storage with request
					// code 2.
					if (which == 0) {
						// Both branches first need mounted storage and a free size of at least 2,
						// as FileHelper reports it; otherwise only a toast appears.
						if (!FileHelper.isSDCardMounted()) {
							displayToastLong("SD卡未准备");
						} else if (FileHelper.getSDFreeSize() < 2) {
							displayToastLong("SD卡空间不足");
						} else {
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, 1);
						}
					} else if (which == 1) {
						if (!FileHelper.isSDCardMounted()) {
							displayToastLong("SD卡未准备");
						} else if (FileHelper.getSDFreeSize() < 2) {
							displayToastLong("SD卡空间不足");
						} else {
							// The capture target is a fixed path, because onActivityResult
							// rebuilds the same path instead of reading returned data.
							String imagePath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/mypicture.jpg";
							Uri imageUri = Uri.fromFile(new File(imagePath));
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(intent, 2);
						}

					}
					// Runs for every item, including when a storage toast was shown instead of
					// starting an activity.
					dialog.dismiss();
				}
			});
			builder.setNeutralButton(
					getResources().getString(R.string.cancel), null);
			dialog = builder.create();
			break;
		}
		case EDIT_SIGN:{
			AlertDialog.Builder builderSign = new AlertDialog.Builder(this);
			builderSign.setTitle(getResources()
					.getString(R.string.set_sign));
			builderSign.setView(signEdit);
			builderSign.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rechecks the 45-byte limit on OK; when it is exceeded, only the
							// warning shows and neither the label nor the controller changes.
							if (signEdit.getText().toString().getBytes().length > 45) {
								Toast.makeText(
										getApplicationContext(),
										getApplicationContext().getResources()
												.getString(
														R.string.sign_length_warning),
										Toast.LENGTH_SHORT).show();
							} else {
								dialog.dismiss();
								hideSoftInput(signEdit);
								String etext = signEdit.getText().toString();
								if (!tv_sign.getText().toString().equals(etext)) {
									tv_sign.setText(signEdit.getText()
											.toString());
									String signString = signEdit.getText()
											.toString();
									controller.setSign(etext);
									sign = etext;
									// Reports RESULT_OK as soon as the signature changes,
									// independent of the back() check.
									setResult(RESULT_OK); // 修改签名通知修
								}
								// A blank signature is still sent to the controller, but the label
								// then shows the placeholder text instead of an empty line.
								if("".equals( etext.trim())){
									tv_sign.setText( R.string.edit_sign_lable);
								} 
							}
						}
					});
			builderSign.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(signEdit);
						}
					});

			dialog = builderSign.create();
			break;
		}
		case EDIT_TEL:{
			AlertDialog.Builder builderTel = new AlertDialog.Builder(this);
			builderTel.setTitle(getResources().getString(R.string.set_office_phone));
			builderTel.setView(telEdit);
			builderTel.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(telEdit);
							// The trimmed input is compared with the tel snapshot taken in
							// onClick, not with the label, so entering the same number with extra
							// spaces sends nothing.
							String etext = telEdit.getText().toString().trim();
							if (!tel.equals(etext)) {
								tv_user_tel.setText(etext);
								controller.setTel(etext);
							}
						}
					});
			builderTel.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(telEdit);
						}
					});

			dialog = builderTel.create();
			break;
		}
		case EDIT_HOMETEL:{
			AlertDialog.Builder builderTel = new AlertDialog.Builder(this);
			builderTel.setTitle(getResources().getString(R.string.set_home_phone));
			builderTel.setView(hometelEdit);
			builderTel.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(hometelEdit);
							String etext = hometelEdit.getText().toString().trim();
							// Here tel holds the home number captured when this row was clicked,
							// because every phone row rewrites the shared field.
							if (!tel.equals(etext)) {
								tv_hometel.setText(etext);
								controller.setHomeTel(etext);
							}
						}
					});

			builderTel.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(hometelEdit);
						}
					});

			dialog = builderTel.create();
			break;
		}
		case EDIT_EMEGTEL:{
			AlertDialog.Builder builderTel = new AlertDialog.Builder(this);
			builderTel.setTitle(getResources().getString(R.string.set_sos_phone));
			builderTel.setView(emetelEdit);
			builderTel.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(emetelEdit);
							String etext = emetelEdit.getText().toString().trim();
							// Same comparison, with tel holding the emergency number snapshot.
							if (!tel.equals(etext)) {
								tv_emegtel.setText(etext);
								controller.setEmeTel(etext);
							}
						}
					});

			builderTel.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(emetelEdit);
						}
					});

			dialog = builderTel.create();
			break;
		}
		case EDIT_EMAIL:{
			AlertDialog.Builder builderEmail = new AlertDialog.Builder(this);
			builderEmail.setTitle(getResources().getString(R.string.set_email));
			builderEmail.setView(emailEdit);
			builderEmail.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							hideSoftInput(emailEdit);
							// Compared untrimmed against the label, but the controller receives
							// the trimmed text, so a change made only of spaces is still sent.
							String eemail = emailEdit.getText().toString();
							if (!eemail.equals(tv_user_email.getText().toString())) {
								tv_user_email.setText(eemail);
								controller.setEmail(eemail.trim());
							}
						}
					});
			builderEmail.setNeutralButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideSoftInput(emailEdit);
						}
					});

			dialog = builderEmail.create();
			break;
		}
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case EDIT_SEX:
			((AlertDialog) dialog).getListView().setItemChecked(sex, true);
			break;
		default:
			super.onPrepareDialog(id, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so an aborted pick, capture or crop leaves the
		// avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request 1 is the gallery pick; the chosen image's Uri goes to cropping.
				imageCrop(data.getData());
				break;
			case 2:
				String imagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/mypicture.jpg";
				// Request 2 is the camera; the photo is read from the same fixed file that was
				// passed as EXTRA_OUTPUT.
				imageCrop(Uri.fromFile(new File(imagePath)));
				break;
			case 3:
				// Request 3 is the crop; because return-data was set, the bitmap arrives under the
				// "data" extra and is saved to a file named from userid before the path goes to
				// the controller.
				Bundle extras = data.getExtras();
				if (extras != null) {
					bitmap = extras.getParcelable("data");
					String path = FileHelper.writeUserAlbum(userid + "", bitmap);
					controller.updateAlbum(path);
					
				}
				break;
			}
		}
	}

	@Override
	protected void back() {
		// Reports RESULT_OK to the caller only when the controller says something was edited.
		if(controller.isEdit()){
			setResult(RESULT_OK);
		}
		finish();
	}

	private void hideSoftInput(View view) {
		try {
			// Any failure while hiding the keyboard is printed and swallowed, so dialog handlers
			// always go on to finish.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用系统裁剪界面裁剪图片，结果以请求码 3 返回
	 * 
	 * @param uri
	 *            : 待裁剪图片的 Uri
	 */
	private void imageCrop(Uri uri) {

		// Requests a 3:4 crop scaled to 240×320 (240/320 = 3/4), returned inline with request code
		// 3; if no activity handles the crop action, a message is printed and the avatar is left
		// as it was.
		try {
			// 调用系统操作栏操作图片
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 4);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException anfe) {
			// display an error message
			String errorMessage = "不支持裁剪";
			System.out.println(errorMessage);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press sets RESULT_OK before the default key handling runs.
		setResult(RESULT_OK);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setAlbum(final Bitmap bitmap) {
		// Posts the image change to the UI thread, so this setter can be called from any thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 iv_user_logo.setImageBitmap(bitmap);
			}
		});
	}
	
	@Override
	public void setAlbumRes(int resId) {
		// Unlike setAlbum, this sets the image directly on the calling thread.
		iv_user_logo.setImageResource(resId);
	}

	@Override
	public void setUserName(String name) {
		tv_nick.setText(name);
	}

	/**
	 * Current sex index as last pushed by the controller; onPrepareDialog uses it to check the
	 * list item.
	 */
	private int sex = 0;

	@Override
	public void setSex(int sex) {
		this.sex = sex;
		String[] arrs = getResources().getStringArray(R.array.arrays_userinfo_sex);
		// The index goes straight into the resource array, so it must be within its bounds.
		tv_user_sex.setText(arrs[sex]);
	}

	@Override
	public void setPhone(String phone) {
		tv_user_phone.setText(phone);
	}

	@Override
	public void setEmail(String email) {
		tv_user_email.setText(email);
	}

	@Override
	public void setDept(String dept) {
		tv_user_dept.setText(dept);
	}

	@Override
	public void setPosition(String position) {
		tv_user_pos.setText(position);
	}

	@Override
	public void setUserCode(String userCode) {
		tv_user_code.setText(userCode);
	}

	@Override
	public void setTel(String tel) {
		tv_user_tel.setText(tel);
	}

	@Override
	public void setSign(String sign) {
		// Null or blank values are ignored, leaving both the label and the sign field as they
		// were.
		if (sign != null && !"".equals(sign.trim())) {
			tv_sign.setText(sign.trim());
			this.sign = sign;
		}
	}

	@Override
	public void setHomeTel(String homeTel) {
		tv_hometel.setText(homeTel);
	}

	@Override
	public void setEmeTel(String emeTel) {
		tv_emegtel.setText(emeTel);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cropped bitmap, then releases the controller; nothing may use controller after
		// this.
		if(null != bitmap){
			bitmap.recycle();
		}
		controller.destroy();
		controller = null;
	}

	@Override
	public void onClick(View v) {
		int id_select = v.getId();
		if (id_select == R.id.iv_user_logo) {
			controller.viewAlbum();
		} else if (id_select == R.id.user_sex_select_layout) {
			showDialog(EDIT_SEX);
		}else if (id_select == R.id.user_phone_edit_layout) {
			// Loads the current label into the reused editor and moves the cursor to the end
			// before showing it.
			phoneEdit.setText(tv_user_phone.getText());
			phoneEdit.setSelection(phoneEdit.length());
			showDialog(EDIT_PHONE);
		}else if (id_select == R.id.user_logo_edit_div) {
			showDialog(EDIT_ALBUM);
		} else if (id_select == R.id.tv_sign) {
			// The trimmed signature is loaded, so leading or trailing spaces never reach the
			// editor.
			signEdit.setText(sign.trim());// 格式化字符串 避免前后有空格
			signEdit.setSelection(signEdit.length());
			showDialog(EDIT_SIGN);
		} else if (id_select == R.id.tel_layout) {
			// Stores the office number as the baseline that EDIT_TEL's OK handler compares
			// against.
			tel = tv_user_tel.getText().toString().trim();
			telEdit.setText(tel);
			telEdit.setSelection(telEdit.length());
			showDialog(EDIT_TEL);
		} else if (id_select == R.id.hometel_layout) {
			tel = tv_hometel.getText().toString().trim();
			hometelEdit.setText(tel);
			hometelEdit.setSelection(hometelEdit.length());
			showDialog(EDIT_HOMETEL);
		} else if (id_select == R.id.emegtel_layout) {
			tel = tv_emegtel.getText().toString().trim();
			emetelEdit.setText(tel);
			emetelEdit.setSelection(emetelEdit.length());
			showDialog(EDIT_EMEGTEL);
		}
	}
	 
	/**
	 * Opens the email dialog with the current label text loaded and the cursor at the end.
	 */
	public  void email_edit(View v){
		emailEdit.setText(tv_user_email.getText().toString());
		emailEdit.setSelection(emailEdit.length());
		showDialog(EDIT_EMAIL);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	public Object getUiScreen() {
		return this;
	}

	/**
	 * Dialog ids for showDialog; each must be unique, and onCreateDialog returns null for any id
	 * not listed here.
	 */
	private static final int EDIT_ALBUM = 0;
	private static final int EDIT_PHONE = 1;
	private static final int EDIT_SEX = 2;
	private static final int EDIT_SIGN = 3;
	private static final int EDIT_TEL = 4;
	private static final int EDIT_HOMETEL = 5;
	private static final int EDIT_EMEGTEL = 6;
 
	private static final int EDIT_EMAIL = 14;

}
