/*
 * Abstract LinearLayout base for settings panels. Subclasses must implement applySettings and
 * resetSettings, and each constructor just passes its arguments to the matching LinearLayout
 * constructor.
 */
package jp.solnono.realcodescan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class DecoderSettingView extends LinearLayout {
	abstract public void applySettings();
	abstract public void resetSettings();
	public DecoderSettingView(Context context) {
		super(context);
	}
	public DecoderSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DecoderSettingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
