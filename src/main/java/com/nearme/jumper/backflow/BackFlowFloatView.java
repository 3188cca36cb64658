/*
 * Floating view that the user can drag vertically or tap. On touch down it records the view's Y
 * and the finger's raw Y. Each move shifts the view by the finger's offset, clamped between minY
 * and maxY, and release reports either a click or the new top through the listener. minY and maxY
 * are public and are not set within this class.
 */
package com.nearme.jumper.backflow;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

/**
 * 回流入口浮标View。
 *
 * @see #setOnEventChangeListener(OnEventChangeListener)
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BackFlowFloatView extends LinearLayout {

    public OnEventChangeListener eventListener;

    //初始的Y坐标
    public float startY;

    //初始的触摸点Y坐标
    public float touchStartRawY;

    //活动范围
    public int minY;
    public int maxY;

    public interface OnEventChangeListener {

        /**
         * Y坐标位置改变回调
         */
        void onPositionChanged(int top);

        /**
         * 当发生了瞬时移动时，代表被点击了
         */
        void onClick(View view);
    }

    protected BackFlowFloatView() {
        super(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = getY();
                touchStartRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //算偏移，只能上下移动
                float y = startY + event.getRawY() - touchStartRawY;

                y = y < minY ? minY : y;
                // maxY limits the bottom edge, so the top is capped at maxY minus the height: with
                // maxY 1000 and height 200, y is capped at 800. Because this check runs after the
                // minY check, the cap wins when the range is smaller than the view.
                y = y > maxY - getHeight() ? maxY - getHeight() : y;

                setY(y);
                break;
            case MotionEvent.ACTION_UP:
                // A finger that moved less than one pixel overall counts as a click; otherwise the
                // final top, layout top plus translation, is reported.
                if (eventListener != null) {
                    //区别回调
                    if (Math.abs(event.getRawY() - touchStartRawY) < 1) {
                        eventListener.onClick(BackFlowFloatView.this);
                    } else {
                        eventListener.onPositionChanged((int) (getTop() + getTranslationY()));
                    }
                }
                break;
            default:
                break;
        }

        // Every non-null event is consumed, so the later MOVE and UP events keep arriving at this
        // view.
        return true;
    }

    public void setOnEventChangeListener(OnEventChangeListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 管理自己的visibility，忽略过渡动画对visibility的修改
     */
    @Override
    public void setTransitionVisibility(int visibility) {
    }

}
