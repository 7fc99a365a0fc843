/*
 * Edits one text value for a calling screen and returns it. The caller passes a label as "key" and
 * the current text as "value". On submit, this screen finishes with RESULT_OK and the typed text
 * under "info". When key is the invitation-code label, the field takes only digits, is capped at
 * 11 characters, and submit is enabled only at exactly 11; for any other key, any non-empty text
 * enables submit.
 */
package club.elnovia.hxclub.moudle.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.ImmesionWhiteActivity;
import club.elnovia.hxclub.ui.topbar.TopBar;
import club.elnovia.hxclub.util.common.CommonUtils;

public class ModifyTextActivity extends ImmesionWhiteActivity
{
	ModifyTextActivity activity;
	EditText mInfoView;
	TextView mCommitView;
	TopBar mTopBar;
	private String key;
	private String value;
	/**
	 * True when key equals the invitation-code label; it switches the input type, length cap,
	 * title, hint and enable rule.
	 */
	boolean isCode = false;
	public static final int MODIFY_NAME = 1, MODIFY_DOOR = 2, MODIFY_YCODE = 3, MODIFY_SCHOOL = 5, MODIFY_AGE = 6, MODIFY_LEARN = 8, MODIFY_IDEA = 9;
	public static final int MODIFY_TEACHER = 7;
	
	TextWatcher watcher = new TextWatcher()
	{
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		
		}
		
		@Override public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// In code mode the length of s decides: 10 digits leave submit disabled and 11 enable
			// it.
			mCommitView.setEnabled(isCode ?
					s.length() == 11 : CommonUtils.isAvailable(mInfoView.getText().toString()));
		}
		
		@Override public void afterTextChanged(Editable s)
		{
		
		}
	};
	TextView mtipInfoView;
	
	/**
	 * requestCode is handed back to the caller's onActivityResult along with the result set on
	 * submit.
	 */
	public static void newInstance(Activity context, int requestCode, String key, String value)
	{
		Intent intent = new Intent(context, ModifyTextActivity.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		context.startActivityForResult(intent, requestCode);
		
	}
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.activity_modifytext);
		key = getIntent().getStringExtra("key");
		// Compared against the exact label text, so callers pick code mode by passing that label
		// as key.
		isCode = key.equals("邀请码");
		value = getIntent().getStringExtra("value");
		initView();
	}
	
	private void initView()
	{
		mTopBar = (TopBar) findViewById(R.id.topbar);
		mtipInfoView = (TextView) findViewById(R.id.tip_info);
		mInfoView = (EditText) findViewById(R.id.info);
		mInfoView.setInputType(isCode ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
		if (isCode)
			CommonUtils.limitNums(mInfoView, 11);
		mInfoView.addTextChangedListener(watcher);
		mCommitView = (TextView) findViewById(R.id.commit);
		mCommitView.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("info", mInfoView.getText().toString());
				// Leaving any other way sets no result, so only this button returns RESULT_OK with
				// text.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mTopBar.setText(isCode ? "填写11位数字邀请码" : ("修改" + key));
		mtipInfoView.setText(key);
		mInfoView.setHint((isCode ? "请输入" : "请输入新") + key);
		// Prefilling through setText fires the watcher, so submit starts enabled when a valid
		// value is passed in.
		if (CommonUtils.isAvailable(value))
			mInfoView.setText(value);
	}
	
}
