/*
 * Fills an inflated list row from one GS1Code: the AI, the key shown as the item name, and the
 * value.
 */
package jp.solnono.realcodescan.gs1jpscan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solnono.realcodescan.gs1jpscan.R;
import jp.solnono.realcodescan.gs1jpscan.models.GS1Code;

/**
 * One row of a GS1 code list (layouts gs1code_item_view and gs1code_item_view_dlg): the AI, its
 * name and its value.
 */
public class GS1CodeItemView extends LinearLayout {

	public GS1CodeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Call only after the row's layout is inflated, since the three views are looked up by id on
	 * every call.
	 */
	public void setGS1CodeItem(GS1Code code) {
		((TextView) findViewById(R.id.tvItemAi)).setText(code.ai);
		((TextView) findViewById(R.id.tvItemName)).setText(code.key);
		((TextView) findViewById(R.id.tvItemValue)).setText(code.value);
	}
}
