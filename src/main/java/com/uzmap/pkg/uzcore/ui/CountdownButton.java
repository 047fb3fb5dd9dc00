/*
 * A rounded, solid-colored text button that counts whole seconds down, relabeling itself with the
 * remaining count and a fixed suffix on each tick the caller drives.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.util.BitmapUtils;

public class CountdownButton extends TextView{
	private int seconds;
	public CountdownButton(Context context, int seconds) {
		super(context);
		this.seconds = seconds;
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {0xFF4C4C4C,0xFF4C4C4C });
		gd.setCornerRadius(UZCoreUtil.dipToPix(28));
		BitmapUtils.setBackground(this, gd);
	}
	
	public void updateText(){
		this.setText(seconds + " 跳过");
	}
	
	public void tick(){
		seconds --;
		this.setText(seconds + " 跳过");
	}
	
	public boolean isCountingDown(){
		// False once seconds reaches zero, e.g. after one tick from 1.
		return seconds > 0;
	}
	

}
