/*
 * Detects when horizontal scrolling has come to rest by polling the scroll position. After
 * startScrollerTask, a runnable compares getScrollX with the previous sample every newCheck
 * milliseconds. If the position is unchanged, it calls the listener and stops polling; otherwise
 * it stores the new position and reschedules itself. Polling starts only when startScrollerTask is
 * called.
 */
package co.sysadex.klap;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "MyScrollView";

    private OnScrollStoppedListener onScrollStoppedListener;
    public interface OnScrollStoppedListener{
        void onScrollStopped();
    }
    public MyHorizontalScrollView(Context context) {
        super(context);
    }
    public void setOnScrollStoppedListener(OnScrollStoppedListener listener){
        onScrollStoppedListener = listener;
    }

    /**
     * Polling interval in milliseconds for postDelayed.
     */
    private int newCheck = 100;
    private int initialPosition;

    private Runnable scrollerTask = new Runnable()
    {
        public void run()
        {
            int newPosition = getScrollX();
            // Samples of 120 and then 120 count as stopped; 120 and then 340 trigger another
            // check.
            if(initialPosition - newPosition == 0)
            { //has stopped

                if(onScrollStoppedListener!=null){

                    onScrollStoppedListener.onScrollStopped();
                }
            }
            else
            {
                initialPosition = getScrollX();
                MyHorizontalScrollView.this.postDelayed(
                        scrollerTask, newCheck);
            }
        }
    };

    public void startScrollerTask()
    {

        initialPosition = getScrollX();
        MyHorizontalScrollView.this.postDelayed(scrollerTask,
                newCheck);
    }

}
