package miro.app_mirot_b;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The mood colour swatch: a button painted with one of the colours of MRProtocol.VAL_MOOD_LC_LIST.
 */
public class ColorButton extends Button {
	public ColorButton(Context context) {
		super(context);
	}

	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param state the ordinal of the colour in MRProtocol.VAL_MOOD_LC_LIST (the same as in
	 *              EnumClass.MOOD_COLOR)
	 */
	public void setColorState(int state) {
		MRProtocol.VAL_MOOD_LC_LIST color = MRProtocol.VAL_MOOD_LC_LIST.values()[state];
		setBackgroundColor(ContextCompat.getColor(getContext(), color.getColorId()));
	}
}
