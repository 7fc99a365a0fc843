/*
 * Draws a row of beat circles and plays a click on each tick, working as a metronome display.
 * start() launches a worker thread that posts message 1 to the handler every 60000/speed ms. The
 * handler advances cBeat, redraws so the circle at cBeat is highlighted, and calls play() for an
 * accent on beat 0 and a lighter sound on the others. setBeat must run before layout, since it
 * supplies the sizes used to measure and draw.
 */
package club.elnovia.hxclub.ui.beat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import club.elnovia.hxclub.R;
import club.elnovia.hxclub.app.BaseActivity;
import club.elnovia.hxclub.util.common.ParamsUtil;

public class ShowView extends View {
	float radius;
	float margin;
	float maxWidth;
	int speed = 120;
	int beat = 4;
	/**
	 * Index of the highlighted circle; -1 means none, so the first tick after start lands on 0,
	 * the accented beat.
	 */
	int cBeat = -1;
	boolean isBeat = false;
	volatile Thread worker;
	/**
	 * Bound to the looper of the thread that builds the view, so redraws and sound run there
	 * rather than on the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cBeat++;
				// Wraps after the last circle, e.g. with beat 4 the sequence is 0,1,2,3,0.
				if (cBeat >= beat) {
					cBeat = 0;
				}
				invalidate();
				play();
				break;
			}
			super.handleMessage(msg);
		}
	};
	// 开关
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 判断总闸
			while (isBeat && Thread.currentThread() == worker) {
				try {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

					// Tick interval in milliseconds, e.g. speed 120 gives 500 ms.
					Thread.sleep((60 * 1000) / speed);
				} catch (Exception e) {
				}
			}
		}
	};

	public ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		postInvalidate();
	}

	public void setBeat(BaseActivity context, int beat) {
		this.beat = beat;
		// Row width is screen width minus p10 on each side; radius is 1/38 of it and the gap
		// between circles is radius/2.5.
		maxWidth = ParamsUtil.getWidth(context) - 2
				* getResources().getDimension(R.dimen.p10);
		radius = maxWidth / 38;
		margin = radius / 2.5f;
		invalidate();
	}

	public void setSpeed(int speed) {
		this.speed=speed;
		invalidate();
	}
	
	private int soundType;
	//设置声音类型，1为da/de音效，其他为strong/weak音效
	public void setSoundType(int index){
		soundType=index;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Until setBeat runs both sizes are 0, so the view measures 1 by 3 pixels.
		setMeasuredDimension((int) maxWidth + 1, (int) radius * 2 + 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawCicle(canvas);
		super.onDraw(canvas);
	}

	private void drawCicle(Canvas canvas) {
		Paint dPaint = new Paint();
		dPaint.setAntiAlias(true);
		dPaint.setColor(Color.parseColor("#eaeaea"));
		Paint cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setColor(Color.parseColor("#ff9999"));
		for (int i = 0; i < beat; i++) {
			float x = 0;
			float y = radius;
			// Odd counts centre the middle circle, e.g. beat 3 puts i=1 at maxWidth/2; even counts
			// straddle the centre, so with beat 4, i=1 sits at maxWidth/2 - radius - margin/2 and
			// i=2 at maxWidth/2 + radius + margin/2.
			if (beat % 2 != 0) {
				int mid = beat / 2;
				if (i <= mid) {
					x = maxWidth / 2 - (mid - i) * (radius * 2 + margin);
				} else {
					x = maxWidth / 2 + (i - mid) * (radius * 2 + margin);
				}
			} else {
				int mid = beat / 2;
				if (i <= mid) {
					x = maxWidth / 2 - (mid - i) * (radius * 2 + margin)
							+ margin / 2 + radius;
				} else {
					x = maxWidth / 2 + (i - mid) * (radius * 2 + margin)
							+ margin / 2 + radius;
				}
			}
			if (i == cBeat) {
				canvas.drawCircle(x, y, radius, cPaint);
			} else {
				canvas.drawCircle(x, y, radius, dPaint);
			}
		}
	}
	MediaPlayer mPlayer;
	boolean  isRelease=false;
	/**
	 * Each tick frees the previous player and creates a new one; isRelease stops play() and stop()
	 * from releasing the same player twice.
	 */
	private void play() {
		if (mPlayer!=null&&!isRelease) {
			mPlayer.reset();
			mPlayer.release();
			isRelease=true;
		}
		int res=0;
		if (cBeat == 0) {
			switch (soundType) {
			case 1:
				res = R.raw.da;
				break;

			default:
				res = R.raw.strong;
				break;
			}
			
		} else if (cBeat > 0) {
			switch (soundType) {
			case 1:
				res = R.raw.de;
				break;

			default:
				res = R.raw.weak;
				break;
			}
		}
		if (res!=0) {
			mPlayer = MediaPlayer.create(getContext(), res);
			mPlayer.start();
			isRelease=false;
		}
	}

	public void start() {
			isBeat = true;
			// The worker loops until stop() clears isBeat or a later start() replaces it, then
			// exits after its current sleep.
			(worker = new Thread(runnable)).start();
		}

	public void stop() {
		isBeat = false;
		cBeat=-1;
		invalidate();
		if (mPlayer!=null&&!isRelease) {
			mPlayer.reset();
			mPlayer.release();
			isRelease =true;
		}
	}

}
