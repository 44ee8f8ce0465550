/*
 * Sets fontSize from the font_size dimension resource in pixels, multiplied by 1.4 when
 * DeviceInfo.isTablet reports a tablet; the width and height arguments do not affect the result.
 */
package com.dorreza.wordsearchonline.wordsearch;

import com.dorreza.wordsearchonline.R;

import app.net.task.DeviceInfo;

public class GridMetrics {

	private WordSearchGameController owner;
	
	public float fontSize = 0;
	
	GridMetrics(WordSearchGameController controller) {
		owner = controller;
	}
	
    public void updateMetrics(int width, int height) {
    	float fontFactor = 1;
    	if (DeviceInfo.isTablet(owner.activity)) {
    		fontFactor *= 1.4f;
    	}
        fontSize = owner.context.getResources().getDimensionPixelSize(R.dimen.font_size);
        fontSize *= fontFactor;

    }

}
