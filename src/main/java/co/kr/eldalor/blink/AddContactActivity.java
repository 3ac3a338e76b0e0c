package co.kr.eldalor.blink;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.settings.SlinkPreferences;

import co.kr.eldalor.slink.R;
import co.kr.eldalor.util.DebugLog;

/**
 * 소개
 * 	- 비상 연락처를 등록하기위한 액티비티
 */
public class AddContactActivity extends Activity implements View.OnClickListener {
	private DebugLog logger;
	private EditText nameEdit, phoneEdit, carNumberEdit, contentEdit;
	private ImageView personButton, confirmButton;
	private ImageButton backButton = null;
	private SlinkPreferences prefs = null;
	private Context context;

	/**
	 * Checks name, phone and message in that order. The first empty one shows a dialog, takes
	 * focus and stops without saving anything. The car number may be empty.
	 */
	private void saveContact() {
		if (nameEdit.getText().length() == 0) {
			showMissingFieldDialog("이름");
			nameEdit.requestFocus();
			return;
		}

		if (phoneEdit.getText().length() == 0) {
			showMissingFieldDialog("전화번호");
			phoneEdit.requestFocus();
			return;
		}
		
		if (contentEdit.getText().length() == 0) {
			showContentRequiredDialog();
			contentEdit.requestFocus();
			return;
		}
		
		// 차량 번호 등록
		prefs.setCarNumber(carNumberEdit.getText().toString());
		// 사고 메세지 등록
		prefs.setAccidentMessage(contentEdit.getText().toString());
		
		Toast.makeText(context, "사고 알림 설정이 완료 되었습니다.", Toast.LENGTH_LONG).show();

		finishWithResult(nameEdit.getText().toString(), phoneEdit.getText().toString());
	}

	private void showContentRequiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("등록할 문구를 입력해 주시기 바랍니다.");
		builder.setCancelable(false);
		builder.setPositiveButton("확인", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		// A failure to show the dialog is only printed, so the activity stays open and nothing is
		// saved.
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMissingFieldDialog(String param) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The field label is joined into one sentence with the particle "을" for either label.
		builder.setMessage("등록할 " + param + "을 입력해 주시기 바랍니다.");
		builder.setCancelable(false);
		builder.setPositiveButton("예", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.setIcon(R.drawable.slink_icon);
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Both fields are covered because either may hold focus when the picked contact fills
		// them.
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	private void initViews() {
		this.confirmButton = (ImageView) findViewById(R.id.iv_titlebar_confirm);
		this.confirmButton.setOnClickListener(this);
		
		this.contentEdit = (EditText)findViewById(R.id.et_contents);
		// Reads prefs, so onCreate must create prefs before calling initViews.
		this.contentEdit.setText(this.prefs.getAccidentMessage());
		
		this.personButton = (ImageView) findViewById(R.id.iv_person);
		this.personButton.setOnClickListener(this);
		
		this.backButton = (ImageButton)findViewById(R.id.page_back_blackbox_add_contents);
		this.backButton.setOnClickListener(this);

		// The contacts app icon is used for the picker button. If that package is absent, the
		// button keeps its layout background.
		try {
			Drawable theDrawable = getPackageManager().getApplicationIcon("com.android.contacts");
			personButton.setBackgroundDrawable(theDrawable);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		this.nameEdit = (EditText) findViewById(R.id.et_name);
		this.phoneEdit = (EditText) findViewById(R.id.et_phone_number);
		this.carNumberEdit = (EditText) findViewById(R.id.et_car_num);
		
		if (this.prefs.getPhoneName() != null || this.prefs.getPhoneName() != "") {
			this.nameEdit.setText(this.prefs.getPhoneName());
		}
		
		if (this.prefs.getPhoneNumber() != null || this.prefs.getPhoneNumber() != "") {
			this.phoneEdit.setText(this.prefs.getPhoneNumber());
		}
		
		if (this.prefs.getCarNumber() != null || this.prefs.getCarNumber() != "") {
			this.carNumberEdit.setText(this.prefs.getCarNumber());
		}
	}

	@SuppressLint("NewApi")
	private void finishWithResult(String name, String number) {
		logger.print("+++ name, number : " + name + ", " + number + " +++");
		this.prefs.setPhoneNumber(number);
		this.prefs.setPhoneName(name);
		
		finish();
	}

	private void launchContactPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

		// Request code 0; onActivityResult does not check it.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dat) {
		super.onActivityResult(requestCode, resultCode, dat);

		// Only RESULT_OK is handled; a cancelled pick leaves both fields unchanged.
		if (resultCode == RESULT_OK) {
			logger.printError("+++ Intent Results : " + dat.getData().toString() + " +++");

			Cursor cursor = getContentResolver().query(dat.getData(),
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);

			cursor.moveToFirst();

			logger.printError("+++ cursor.getCount() : " + cursor.getCount() + " +++");
			if (cursor.getCount() > 0) {

				// Column 0 is the display name and column 1 the number, following the projection
				// order in the query.
				String name = cursor.getString(0);
				String number = cursor.getString(1);

				logger.printError("+++ name, number : " + name + ", " + number + " +++");

				nameEdit.setText(name);
				phoneEdit.setText(number);

				hideKeyboard();
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View container) {
		switch (container.getId()) {
		case R.id.iv_titlebar_confirm:
			saveContact();
			break;
		case R.id.iv_person:
			launchContactPicker();
			break;
		case R.id.page_back_blackbox_add_contents:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_contents);
		
		// Prefs must exist before initViews, which reads stored values from it.
		if (this.prefs == null) this.prefs = new SlinkPreferences(this);
		
		this.context = this;
		this.logger = new DebugLog();

		initViews();
	}

	@Override
	protected void onDestroy() {
		this.logger.print("+++ ON DESTROY +++");
		super.onDestroy();
	}
}
