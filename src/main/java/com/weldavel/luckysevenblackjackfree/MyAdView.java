/*
 * A plain LinearLayout with the two constructors that code and layout inflation use. It adds no
 * behavior of its own.
 */
package com.weldavel.luckysevenblackjackfree;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyAdView extends LinearLayout {
	public MyAdView(Context context) {
		super(context);
	}
	public MyAdView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}
}
