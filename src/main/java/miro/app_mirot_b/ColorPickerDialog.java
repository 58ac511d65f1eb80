/*
 * Builds a four-column grid of ColorButton swatches, one for each MOOD_COLOR except NONE and set.
 * A tap passes that colour to the listener and dismisses the dialog.
 */
package miro.app_mirot_b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

import miro.app_mirot_b.DeviceControl.EnumClass;

/**
 * Offers one swatch per mood colour, ICEWHITE to CANDLE; a tap reports that colour to the listener
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(EnumClass.MOOD_COLOR color);
	}

	private static final int COLUMNS = 4;

	private final OnColorChangedListener mListener;

	public ColorPickerDialog(Context context, OnColorChangedListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GridLayout grid = new GridLayout(getContext());
		grid.setColumnCount(COLUMNS);
		// Each swatch is 56 dp in pixels; at density 2.0 that is 112 px, with margins of 112 / 8 =
		// 14 px.
		int size = (int) (56 * getContext().getResources().getDisplayMetrics().density);
		for (final EnumClass.MOOD_COLOR color : EnumClass.MOOD_COLOR.values()) {
			if (color == EnumClass.MOOD_COLOR.NONE || color == EnumClass.MOOD_COLOR.set)
				continue;
			ColorButton swatch = new ColorButton(getContext());
			// The MOOD_COLOR ordinal indexes VAL_MOOD_LC_LIST, so the two enums must keep the same
			// order.
			swatch.setColorState(color.ordinal());
			swatch.setContentDescription(color.name());
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.colorChanged(color);
					dismiss();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(size / 8, size / 8, size / 8, size / 8);
			grid.addView(swatch, params);
		}
		setContentView(grid);
	}
}
