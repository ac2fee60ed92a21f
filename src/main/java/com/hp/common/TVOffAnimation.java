package com.hp.common;

import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class TVOffAnimation extends Animation {
	private int centerX = 0;
	private int centerY = 0;
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		setDuration(500); //持续时间
		setFillAfter(true); //当动画结束后，保持结束后的状态  
		//取视图的中心点
		centerX = width/2;
		centerY = height/2;
		setInterpolator(new AccelerateDecelerateInterpolator()); // 先加速后减速
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {  
        Matrix matrix = t.getMatrix(); 
        if(interpolatedTime < 0.8){
        	matrix.preScale(1 + (interpolatedTime)*5/8, 1 + 0.01f + (interpolatedTime)*(-5)/4, centerX, centerY);  
        }else{
        	matrix.preScale(1.5f *5 * (1- interpolatedTime), 0.01f, centerX, centerY);
		}
        
	}
}
