package com.telvilin.xidada.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class DashedLine extends View{

	private  Context context;

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	 @SuppressLint("DrawAllocation") 
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint=new Paint();
        // On and off lengths alternate: a 5-pixel dash, then a 5-pixel gap, repeated. Phase 0
        // starts the pattern with a dash.
        float[] pts=new float[]{5,5,5,5};//虚线的间隔数组
        // STROKE is required, since a path made of one line segment encloses no area to fill.
        paint.setStyle(Paint.Style.STROKE);  
        paint.setColor(0xffb4b4b4);
        
        Path path=new Path();  
        path.moveTo(0, 3);  
        path.lineTo(1000, 3);//第二个点
        PathEffect effects = new DashPathEffect(pts, 0);  
        paint.setPathEffect(effects);  
        canvas.drawPath(path, paint);  
    }
}
