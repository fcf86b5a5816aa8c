// Stand-in for TouchImageView (com.ortiz.touch, Mike Ortiz), which no registry serves:
// a plain ImageView, since the app calls nothing of its own.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
