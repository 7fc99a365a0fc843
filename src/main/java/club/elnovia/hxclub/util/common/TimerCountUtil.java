/*
 * Countdown for a verification-code button. While it ticks, the TextView is disabled and shows the
 * remaining whole seconds with a suffix, and the digits are coloured. When it finishes, the send
 * label returns and the view is enabled again. start(), inherited from CountDownTimer, begins the
 * ticks.
 */
package club.elnovia.hxclub.util.common;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 验证码倒计时
 * 
 * 
 */
public class TimerCountUtil extends CountDownTimer {

	public Activity mActivity;
	public TextView mTextView;

	/**
	 * 毫秒
	 * 
	 * @param millisInFuture 总时间
	 * @param countDownInterval 间隔时间
	 */
	public TimerCountUtil(Activity activity, long millisInFuture, long countDownInterval, TextView textView) {
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		mTextView = textView;
	}

	public TimerCountUtil(Activity activity, TextView textView) {
		// Default timing of 60 seconds, ticking once per second.
		super(60000, 1000);
		mActivity = activity;
		mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setEnabled(false);
		mTextView.setText(millisUntilFinished / 1000 + "秒后重发");
		// The span covers only the digits: two at 10 seconds or more, one below that, so "9秒后重发"
		// colours just "9".
		int len = (millisUntilFinished / 1000 > 9) ? 2 : 1;
		Spannable wordToSpan = new SpannableString(mTextView.getText().toString());
		wordToSpan
				.setSpan(new ForegroundColorSpan(0xffff0000), 0, len, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextView.setText(wordToSpan);
	}

	@Override
	public void onFinish() {
		mTextView.setText("发送验证码");
		mTextView.setEnabled(true);
	}
}
