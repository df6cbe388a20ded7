/*
 * Shows a brightness slider in a popup near the bottom centre of the screen. Each slider change
 * writes the value to the activity window's screenBrightness and saves it through
 * Tool.writeSettingFloat. The popup closes itself 2.5 s after the last change. drawFloatView must
 * run before changeLight or dimiss, because it creates the popup and the first timer. The context
 * must be an Activity, since setLight casts it.
 */
package com.ralrefen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.ralrefen.main.R;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView {
	private LayoutInflater mInflater = null;
	private View mView = null;
	private PopupWindow pw;
	private SeekBar progress = null;
	private Timer timer = null;
	/**
	 * Delay in milliseconds before the popup closes; each slider change restarts it.
	 */
	private int delay = 2500;
	private Context context = null;

	public FloatView(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once here, and each drawFloatView call wraps this same view in a new
		// PopupWindow.
		mView = mInflater.inflate(R.layout.floatview, null);
		progress = (SeekBar) mView.findViewById(R.id.progress);
	}

	public void drawFloatView() {
		pw = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 100);
		pw.update();
		setValue();

		progress.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is clamped to at least 10, so brightness never drops below 0.1;
				// progress 45 gives CURRENT_LIGHT 0.45.
				if (seekBar.getProgress() < 10) {
					seekBar.setProgress(10);
				}
				Utilities.CURRENT_LIGHT = (float) seekBar.getProgress() / 100;
				changeLight();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (seekBar.getProgress() < 10) {
					seekBar.setProgress(10);
				}
				Utilities.CURRENT_LIGHT = (float) seekBar.getProgress() / 100;
				changeLight();
			}

		});

		// Starts the auto-close countdown; changeLight replaces this timer on every slider move.
		timer = new Timer();
		timer.schedule(new MyTask(), delay);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this FloatView. MyTask
	 * runs on the Timer thread and only posts message 0, so the dismissal and the save run on that
	 * looper's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dimiss();
				Tool.writeSettingFloat(context, Utilities.CURRENT_LIGHT,
						Utilities.SET_TABLE, Utilities.LIGHT_KEY);
				break;
			}
		}

	};

	public class MyTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	public void changeLight() {
		// A cancelled Timer cannot take new tasks, so a fresh one is made to restart the full 2500
		// ms countdown.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new MyTask(), delay);
		setLight();
	}

	public void setLight() {
		LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.screenBrightness = Utilities.CURRENT_LIGHT;
		((Activity) context).getWindow().setAttributes(lp);
		Tool.writeSettingFloat(context, Utilities.CURRENT_LIGHT,
				Utilities.SET_TABLE, Utilities.LIGHT_KEY);
	}

	public void setValue() {
		// Converts the stored fraction back to slider units, truncating, so 0.456 shows as 45.
		progress.setProgress((int) (Utilities.CURRENT_LIGHT * 100));
	}

	public void dimiss() {
		timer.cancel();
		pw.dismiss();
	}
}
