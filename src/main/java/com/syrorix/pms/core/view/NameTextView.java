/*
 * Draws a name badge of up to two characters in bold white, centered on a filled circle over a
 * white background; the text and circle color are set through setText. onMeasure derives the text
 * size and radius from the shorter side, and onDraw reads those values.
 */
package com.syrorix.pms.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syrorix.pms.R;

public class NameTextView extends View {
    private float textSize=0f;//字体大小,取view宽高最小值的三分之一
    private float viewWidth=0f;
    private float viewHeight=0f;
    private float radius=0f;//圆的半径
    private float minSide=0f;
    /**
     * Color resource id for the circle, replaced only by a positive id passed to setText.
     */
    private int bgRes= R.color.pms_colorPrimary;
    /**
     * Shown until setText receives non-empty content.
     */
    private String text= "未知";

    public NameTextView(Context context) {
        super(context);
    }

    public NameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white fill covers the corners outside the circle.
        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(getContext(),bgRes));
        float x=viewWidth/2f;
        float y=viewHeight/2f;
        canvas.drawCircle(x, y, radius, paint);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        // 获取 FontMetrics
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The start position assumes each character is about textSize wide. A 60 px view gives
        // textSize 20, so two characters start at x = 30 - 20 = 10.
        int textX= (int) (viewWidth/2f-textSize*text.length()/2f);
        int textY=(int) ((viewHeight+(textSize+fm.top - fm.ascent))/2f);
        canvas.drawText(text,textX, textY, paint);
        canvas.save();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth=this.getMeasuredWidth();
        viewHeight=this.getMeasuredHeight();
        if(viewWidth>=viewHeight){
            minSide=viewHeight;
        }else{
            minSide=viewWidth;
        }
        textSize=minSide/3f;
        radius=minSide/2f;
    }

    public void setText(String content){
        // Null or empty content is ignored and the previous text is kept. Longer content is cut to
        // its last two characters.
        if(TextUtils.isEmpty(content)) return;
        if(content.length()>2){
            text=content.substring(content.length()-2);
        }else{
            text = content;
        }
        invalidate();
    }

    public void setText(String content, int bgRes){
        if(TextUtils.isEmpty(content)) return;
        if(content.length()>2){
            text=content.substring(content.length()-2);
        }else{
            text = content;
        }
        // Resource ids are positive, so passing 0 keeps the current circle color.
        if(bgRes>0){
            this.bgRes = bgRes;
        }
        invalidate();
    }
}
