/*
 * The progress bar of the backup and restore dialogs: a horizontal ProgressBar filled to
 * progress/max.
 */
package com.cyvira.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class YYProgressBar extends ProgressBar {

	public YYProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
