/*
 * Dialog showing a single row of equal-width color buttons from COLORS. The button matching
 * initColor carries a check mark, and tapping any button reports its color to the listener and
 * closes the dialog.
 */
package com.ralrefen.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrefen.utilities.Utilities;

/**
 * 颜色选择对话框: 点一个色块即选定该颜色
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * The first two entries OR in a full alpha byte, so the lyric color values become opaque
	 * colors.
	 */
	public static final int[] COLORS = {
			0xff000000 | Utilities.lrc_color_highLight_value,
			0xff000000 | Utilities.lrc_color_normal_value, 0xffffffff,
			0xffff0000, 0xffffff00, 0xff00ffff, 0xff0000ff, 0xffff00ff };

	private OnColorChangedListener listener;
	private int initColor;

	public ColorPickerDialog(Context context, int initColor, String title,
			OnColorChangedListener listener) {
		super(context);
		this.initColor = initColor;
		this.listener = listener;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(getContext());
		for (final int color : COLORS) {
			Button button = new Button(getContext());
			button.setBackgroundColor(color);
			// 当前颜色的色块上打勾
			button.setText(color == initColor ? "✓" : "");
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(color);
					dismiss();
				}
			});
			// Width 0 with weight 1 splits the row evenly among the buttons; 96 is the height in
			// pixels.
			layout.addView(button, new LinearLayout.LayoutParams(0, 96, 1));
		}
		setContentView(layout);
	}
}
