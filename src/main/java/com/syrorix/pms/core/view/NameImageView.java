/*
 * A circular avatar view. When a photo URL is set, Glide loads it circle-cropped with a
 * cross-fade; when there is no URL or the load fails, the view draws up to two characters of a
 * name in white on a primary-colored circle. The showText flag is written by loadPhoto and the
 * Glide failure callback, and it tells onDraw whether to paint the text. onMeasure supplies the
 * sizes onDraw uses. setText and setPhotoUrl both rerun loadPhoto, so either can be called first.
 */
package com.syrorix.pms.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syrorix.pms.R;

public class NameImageView extends AppCompatImageView {
    private float textSize=0f;//字体大小,取view宽高最小值的三分之一
    private float viewWidth=0f;
    private float viewHeight=0f;
    private float radius=0f;//圆的半径
    private float minSide=0f;
    private String text="";
    private String photoUrl="";
    //显示文字还是图片
    private boolean showText = true;

    public NameImageView(Context context){
        super(context);
    }

    public NameImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 展示头像,展示出错是,重新显示默认文本
     */
    private void loadPhoto(){
        // A non-empty URL hides the text at once so it does not show while the photo loads.
        if(!TextUtils.isEmpty(photoUrl)){
            showText=false;
            Glide.with(getContext())
                    .load(photoUrl).apply(RequestOptions.circleCropTransform().priority(Priority.NORMAL))
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException glideException, Object o, Target<Drawable> target, boolean b) {
                            // On failure the flag flips back and invalidate redraws the view with
                            // the name. Returning false lets Glide finish its own failure handling
                            // on the target.
                            showText=true;
                            invalidate();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            // Returning false lets Glide put the drawable into this view.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(NameImageView.this);
        }else{
            showText=true;
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The superclass draws any loaded drawable first. Text mode then paints white over the
        // whole canvas, which hides that drawable.
        super.onDraw(canvas);
        try {
            if(showText && !TextUtils.isEmpty(text)){
                canvas.drawColor(Color.WHITE);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(ContextCompat.getColor(getContext(),R.color.pms_colorPrimary));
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
                // Centering assumes each character is about textSize wide. In a 90x90 view
                // textSize is 30, so two characters start at x = 45 - 30 = 15.
                int textX= (int) (viewWidth/2f-textSize*text.length()/2f);
                int textY=(int) ((viewHeight+(textSize+fm.top - fm.ascent))/2f);
                canvas.drawText(text,textX, textY, paint);
                canvas.save();
            }
        } catch (Exception e) {
            // Drawing errors are logged and swallowed, so a failed frame shows only what super
            // drew.
            e.printStackTrace();
        }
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
        // The text size is a third of the shorter side and the radius is half of it, so the circle
        // just fits that side.
        textSize=minSide/3f;
        radius=minSide/2f;
    }

    public void setPhotoUrl(String url){
        photoUrl=url;
        loadPhoto();
    }

    public void setText(String content){
        // Only the last two characters are kept, so ABCD becomes CD. Null or empty input clears
        // the text, and nothing is painted over the view.
        if(TextUtils.isEmpty(content)){
            text="";
        }else if(content.length()>2){
            text=content.substring(content.length()-2);
        }else{
            text = content;
        }
        loadPhoto();
    }
}
