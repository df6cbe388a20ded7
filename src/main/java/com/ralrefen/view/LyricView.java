/*
 * Draws lyric lines from SongInfor.LrcContent around a current line. The current line is drawn at
 * the vertical middle with the highlight paint, earlier lines upward and later lines downward, one
 * LINE_HIEGHT apart. A line too wide for the view is split over two rows. Without lyrics it draws
 * a prompt instead and installs a touch listener that messages PlayActivity on a tap near the
 * middle. The current line is the shared static LyricIndex.index: getLrcIndex advances it one step
 * at a time, and queryLrcIndex sets it from a playback time. init must run before setLrcSize,
 * setAlign or onDraw, since it creates the paints. setContext must be called when the
 * attribute-set constructors are used, because only the one-argument constructor stores the
 * context.
 */
package com.ralrefen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrefen.lrc.SongInfor;
import com.ralrefen.main.PlayActivity;
import com.ralrefen.utilities.Tool;
import com.ralrefen.utilities.Utilities;

public class LyricView extends TextView {

	public LyricView(Context context) {
		super(context);
		this.context = context;
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected Paint mPaint;

	protected Paint mHGPaint;
	private Paint mPaintURL;

	public LyricIndex mLyricIndex = new LyricIndex();
	private float mX;
	private int mY;
	private Context context;
	private float middleY;
	public static boolean flag = false;

	private float x;

	/**
	 * These are pixel defaults until setLrcSize replaces them; the highlight size always stays 2
	 * above the normal size.
	 */
	private float wordSize = 12f;
	private float hlwordSize = wordSize + 2f;
	private float middleYDP = 180f;
	private float startX = 10f;
	private String loadUrl = "触摸下载歌词。";
	/**
	 * Static, so a size change made through one LyricView changes the line spacing of every
	 * instance.
	 */
	private static float LINE_HIEGHT = 16f;
	public TouchListener touchListener;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Sizes 0, 1 and 2 pick the small, medium or large preset. Any other value keeps the current
	 * sizes but still reapplies them to both paints. dip2px needs the context to be set.
	 */
	public void setLrcSize(int size) {
		switch (size) {
		case 0:
			wordSize = Tool.dip2px(context, Utilities.LRC_SMALL_SIZE);
			LINE_HIEGHT = Tool.dip2px(context, Utilities.LRC_SMALL_LINE);
			break;
		case 1:
			wordSize = Tool.dip2px(context, Utilities.LRC_MEDIUM_SIZE);
			LINE_HIEGHT = Tool.dip2px(context, Utilities.LRC_MEDIUM_LINE);
			break;
		case 2:
			wordSize = Tool.dip2px(context, Utilities.LRC_LARGE_SIZE);
			LINE_HIEGHT = Tool.dip2px(context, Utilities.LRC_LARGE_LINE);
			break;
		}
		hlwordSize = wordSize + 2f;

		mPaint.setTextSize(wordSize);
		mHGPaint.setTextSize(hlwordSize);
	}

	public int getNormalPaintColor() {
		return mPaint.getColor();
	}

	public void setNormalpaintColor(int color) {
		mPaint.setColor(color);
	}

	public int getHighLightPaintColor() {
		return mHGPaint.getColor();
	}

	public void setHighLightpaintColor(int color) {
		mHGPaint.setColor(color);
	}

	/**
	 * The anchor comes from Utilities.screenWidth, not this view's width, so centred and
	 * right-aligned text line up with the screen.
	 */
	public void setAlign(int align) {
		switch (align) {
		case 0:
			startX = 10f;
			mPaint.setTextAlign(Align.LEFT);
			mHGPaint.setTextAlign(Align.LEFT);
			break;
		case 1:
			startX = Utilities.screenWidth * 0.5f;
			mPaint.setTextAlign(Align.CENTER);
			mHGPaint.setTextAlign(Align.CENTER);
			break;
		case 2:
			startX = Utilities.screenWidth - 10;
			mPaint.setTextAlign(Align.RIGHT);
			mHGPaint.setTextAlign(Align.RIGHT);
			break;
		}
	}

	public void init() {
		setFocusable(true);
		mPaint = new Paint();
		mPaint.setAntiAlias(true); // 去除锯齿
		mPaint.setTypeface(Typeface.SERIF);

		mHGPaint = new Paint();
		mHGPaint.setAntiAlias(true); // 去除锯齿
		mHGPaint.setTypeface(Typeface.SANS_SERIF);

		mPaintURL = new Paint();
		mPaintURL.setAntiAlias(true); // 去除锯齿
		mPaintURL.setColor(Color.WHITE);
		// middleYDP is reused here as the prompt's text size, 19 dip converted to pixels.
		middleYDP = Tool.dip2px(context, 19f);
		mPaintURL.setTextSize(middleYDP);
		mPaintURL.setTypeface(Typeface.SERIF);
		mPaintURL.setUnderlineText(true);
	}

	public class TouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float y = event.getY();
			// The tap band is 40 px tall and centred on middleY, where the prompt is drawn.
			// Returning false leaves the event to other handlers.
			if (y > middleY - 20 && y < middleY + 20) {
				if (action == MotionEvent.ACTION_DOWN) {
					((PlayActivity) context).dhandler.sendEmptyMessage(1);
				}
			}
			return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Static, so it records that any LyricView has drawn at least once.
		flag = true;
		super.onDraw(canvas);
		Paint p = mPaint;
		Paint p2 = mHGPaint;
		Paint p3 = mPaintURL;

		if (SongInfor.LrcContent == null) {
			p3.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(loadUrl, mX, middleY, p3);
			// The listener is installed only once and is not removed when lyrics load later.
			if (touchListener == null) {
				touchListener = new TouchListener();
				setOnTouchListener(touchListener);
			}
		} else {
			// Index -1, before the first line, and index equal to the line count both draw
			// nothing.
			if (LyricIndex.index == -1) {
				return;
			}
			if (LyricIndex.index == SongInfor.LrcContent.length) {
				return;
			}
			String one;
			String two;
			int lastSpace;
			float tempNY = middleY;
			float tempLY = middleY;
			String currentStr = SongInfor.LrcContent[LyricIndex.index].trim();

			int cLen = currentStr.toCharArray().length;

			// breakText counts how many characters fit in the view width minus 20 px at the
			// highlight size. For "hello big world", nextpos 11 gives "hello big w"; the last
			// space at 9 turns this into "hello big" and "world".
			int nextpos = p2.breakText(currentStr, true, x - 20, null);

			// a line too wide for the view is wrapped, at the last space if any
			if (nextpos < cLen) {
				one = currentStr.substring(0, nextpos);
				two = currentStr.substring(nextpos, cLen);

				lastSpace = one.lastIndexOf(" ");
				if (lastSpace != -1) {
					one = one.substring(0, lastSpace);
					two = currentStr.substring(lastSpace + 1, cLen);
				}
				canvas.drawText(one, startX, middleY, p2);
				tempNY += LINE_HIEGHT;
				canvas.drawText(two, startX, tempNY, p2);
			} else {
				canvas.drawText(currentStr, startX, middleY, p2);
			}

			// Walks upward from the current line and stops once y goes above 0. A wrapped line
			// draws its second half first, because rows are filled bottom to top.
			for (int i = LyricIndex.index - 1; i >= 0; i--) {
				String lrcStr;
				tempLY -= LINE_HIEGHT;
				if (tempLY < 0) {
					break;
				}
				lrcStr = SongInfor.LrcContent[i].trim();

				char[] chars = lrcStr.toCharArray();
				cLen = chars.length;
				// Wrapping width here is measured with the highlight paint even though these lines
				// are drawn with the smaller normal paint.
				nextpos = p2.breakText(lrcStr, true, x - 20, null);
				if (nextpos < chars.length) {
					one = lrcStr.substring(0, nextpos);
					two = lrcStr.substring(nextpos, cLen);

					lastSpace = one.lastIndexOf(" ");
					if (lastSpace != -1) {
						one = one.substring(0, lastSpace);
						two = lrcStr.substring(lastSpace + 1, cLen);
					}

					canvas.drawText(two, startX, tempLY, p);
					tempLY -= LINE_HIEGHT;
					if (tempLY < 0) {
						break;
					}
					canvas.drawText(one, startX, tempLY, p);
				} else {
					canvas.drawText(lrcStr, startX, tempLY, p);
				}
			}
			// Walks downward and stops past the view height mY. tempNY already includes the
			// current line's second row if that line wrapped.
			for (int i = LyricIndex.index + 1; i < SongInfor.LrcContent.length; i++) {
				tempNY += LINE_HIEGHT;
				if (tempNY > mY) {
					break;
				}
				String lrcStr = SongInfor.LrcContent[i].trim();
				cLen = lrcStr.toCharArray().length;
				nextpos = p2.breakText(lrcStr, true, x - 20, null);

				if (nextpos < cLen) {
					one = lrcStr.substring(0, nextpos);
					two = lrcStr.substring(nextpos, cLen);

					lastSpace = one.lastIndexOf(" ");
					if (lastSpace != -1) {
						one = one.substring(0, lastSpace);
						two = lrcStr.substring(lastSpace + 1, cLen);
					}

					canvas.drawText(one, startX, tempNY, p);
					tempNY += LINE_HIEGHT;
					if (tempNY > mY) {
						break;
					}
					canvas.drawText(two, startX, tempNY, p);
				} else {
					canvas.drawText(lrcStr, startX, tempNY, p);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// x is the full width used for wrapping, mX is the prompt's centre, and middleY is where
		// the current line is drawn.
		x = w;
		mX = w * 0.5f;
		mY = h;
		middleY = h * 0.5f;
	}

	/**
	 * Advances to the next lyric line and returns the time until the line
	 * after it, 0 when it reaches the last line, or -1 when there is none.
	 */
	public int getLrcIndex() {
		int result = -1;
		int tmpTime = -1;
		try {
			// With a single time entry at index -1, LrcTime[1] throws; the exception is caught, so
			// -1 is returned and the index stays unchanged.
			if (null == SongInfor.LrcTime || 0 == SongInfor.LrcTime.length) {
				return result;
			}
			// From -1 the index moves to 0 and LrcTime[1] is returned. With times {0, 1500, 4000,
			// 6000, 9000} at index 0, the call returns 2500 and moves to index 1. From index 3 it
			// moves to the last line, 4, and returns 0; from there it returns -1 without advancing.
			if (-1 == LyricIndex.index) {
				tmpTime = SongInfor.LrcTime[1];
				LyricIndex.index++;
			} else if (LyricIndex.index < SongInfor.LrcTime.length - 2) {
				tmpTime = SongInfor.LrcTime[LyricIndex.index + 2]
						- SongInfor.LrcTime[LyricIndex.index + 1];
				LyricIndex.index++;
			} else if (LyricIndex.index == SongInfor.LrcTime.length - 2) {
				tmpTime = 0;
				LyricIndex.index++;
			} else {
				tmpTime = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = tmpTime;
		return result;
	}

	public void queryLrcIndex(int time) {
		// Negative times leave the index unchanged. With times {0, 1500, 4000, 6000, 9000}, time
		// 5000 sets index 2 and 9500 sets index 4.
		if (time < 0) {
			return;
		}
		// Finds i with LrcTime[i] <= time < LrcTime[i + 1], the last entry for a time at or after
		// it, or -1 for a time before the first. LrcTime must not be null here.
		if (time < SongInfor.LrcTime[0]) {
			LyricIndex.index = -1;
		}
		for (int i = 0; i < SongInfor.LrcTime.length - 1; i++) {
			if (time >= SongInfor.LrcTime[i]
					&& time < SongInfor.LrcTime[i + 1]) {
				LyricIndex.index = i;
				return;
			}
		}
		if (time >= SongInfor.LrcTime[SongInfor.LrcTime.length - 1]) {
			LyricIndex.index = SongInfor.LrcTime.length - 1;
		}
	}

	public void setIndex(int index) {
		// Writes the shared static index, so every LyricView and getLrcIndex see the new line.
		LyricIndex.index = index;
	}

	/**
	 * The index is static so that all views and callers share it; volatile makes a write on one
	 * thread visible to reads on another.
	 */
	public static class LyricIndex {
		public static volatile int index = -1;
	}
}
