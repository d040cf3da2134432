/*
 * Wraps the support ViewPager so swiping between pages can be switched off; while the flag is
 * false, both touch hooks return false without asking the pager, leaving touches to the page
 * content.
 */
package com.fenmenix.iwscan;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

// A view pager whose swiping between pages can be switched off
public class ScanViewPager extends ViewPager
{
    /**
     * Starts true, so the pager swipes normally until swiping is switched off.
     */
    private boolean swipeEnabled = true;
    
    public ScanViewPager(Context context)
    {
        super(context);
    }
     
    public ScanViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    } 

    public final void setSwipeEnabled(boolean enabled)
    {
        this.swipeEnabled = enabled;
    }
 
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	boolean retval = false;

    	try
    	{
    		// When disabled, the pager is never consulted; an exception from it leaves the result
    		// false.
    		retval = swipeEnabled && super.onInterceptTouchEvent(event);
    	}
    	catch (Exception e)
    	{
    		// errors while intercepting are ignored
    	}

    	return retval;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	return swipeEnabled && super.onTouchEvent(event);
    }
}
