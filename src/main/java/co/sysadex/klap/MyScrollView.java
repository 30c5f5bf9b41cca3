/*
 * Reports when vertical scrolling has come to rest by polling the scroll offset. Polling starts
 * only when startScrollerTask is called. It then samples getScrollY every newCheck milliseconds,
 * and calls the listener once when two samples match, which ends the polling.
 */
package co.sysadex.klap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Detects when scrolling has come to rest by polling the vertical scroll offset. The vertical twin
 * of MyHorizontalScrollView.
 */
public class MyScrollView extends ScrollView {

    private OnScrollStoppedListener onScrollStoppedListener;
    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }
    public MyScrollView(Context context) {
        super(context);
    }
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    /**
     * Polling interval in milliseconds, used for every postDelayed.
     */
    private int newCheck = 100;
    /**
     * Offset sampled one interval earlier, which the next run compares against.
     */
    private int initialPosition;

    private Runnable scrollerTask = new Runnable()
    {
        public void run()
        {
            int newPosition = getScrollY();
            // Stopped means scrollY did not change over one interval.
            if(initialPosition - newPosition == 0)
            { //has stopped

                if(onScrollStoppedListener!=null){

                    onScrollStoppedListener.onScrollStopped();
                }
            }
            else
            {
                // Still moving: take a new sample and check again. For example, offsets 0 then 250
                // reschedule, while 250 then 250 stops.
                initialPosition = getScrollY();
                MyScrollView.this.postDelayed(
                        scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask()
    {

        initialPosition = getScrollY();
        MyScrollView.this.postDelayed(scrollerTask,
                newCheck);
    }

}
