/*
 * ViewPager whose swiping can be switched off. While pagingEnabled is false, touch handling and
 * interception both return false, so the pager neither consumes nor takes touches from its
 * children.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context)
    {
        super(context);
        // Lets children draw outside the pager's bounds.
        setClipChildren(false);
    }

    public CustomViewPager(Context context, AttributeSet attrs)
    {
        super( context, attrs );
        setClipChildren(false);
    }

    public boolean pagingEnabled = true;

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if( pagingEnabled )
            return super.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture with the child under the finger.
        if( pagingEnabled )
            return super.onInterceptTouchEvent( event );
        return false;
    }

    public void setPagingEnabled( boolean b ) {
        pagingEnabled = b;
    }
}
