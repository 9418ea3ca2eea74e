/*
 * A ViewPager that stops intercepting swipes while a ProjectProgressBar inside it reports isTouch,
 * so the bar keeps the drag instead of the pager turning the page.
 */
package com.syrorix.pms.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {
    public ProjectProgressBar ppb=null;

    public MyViewPager(Context context){
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent){
        // When checkCanTouch is true, super is not called and false is returned, leaving the whole
        // gesture to the child.
        return !this.checkCanTouch(this)&&super.onInterceptTouchEvent(motionEvent);
    }

    private boolean checkCanTouch(ViewGroup viewGroup){
        // Once a bar is cached in ppb, only its isTouch is consulted and the view tree is not
        // searched again.
        if(this.ppb!=null) return this.ppb.isTouch;
        if(viewGroup!=null&&viewGroup.getChildCount()!=0){
            for(int i=0; i<viewGroup.getChildCount(); ++i){
                View childAt=viewGroup.getChildAt(i);
                if(childAt instanceof ViewGroup){
                    if(this.checkCanTouch((ViewGroup)childAt)){
                        return true;
                    }
                }else if(childAt instanceof ProjectProgressBar){
                    this.ppb=(ProjectProgressBar)childAt;
                    if(this.ppb.isTouch){
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
