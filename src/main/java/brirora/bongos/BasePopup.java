/*
 * Wraps a PopupWindow that subclasses fill through setContentView and configure with show(). They
 * then open it themselves through the protected popupWindow and windowManager. A touch outside the
 * window closes it, and onPrepare lets a subclass run code before each show().
 */
package brirora.bongos;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopup {
    protected Drawable background = null;
    protected View contentView;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected Context context;


    public BasePopup(Context context) {
    	
        this.context = context;
        popupWindow = new PopupWindow(context);
        
        // Consumes ACTION_OUTSIDE touches by dismissing the window; every other event returns
        // false and is handled as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
       
    }

    /** 
     * 关闭popup窗口
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * popup窗口关闭事件处理
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * 发布所有组件,子类中必须在设置完所有布局及状态后调用show()才能显示效果
     */
    protected void onPrepare() {

    }


    /**
     * Throws IllegalStateException when no content view is set. A null background is replaced by
     * an empty BitmapDrawable. The window is sized to wrap its content, takes focus and reacts to
     * outside touches. It doesn't display anything, so callers must still show the window at a
     * location.
     */
    protected void show() {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onPrepare();
        if (this.background == null) {
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.popupWindow.setBackgroundDrawable(this.background);
        }

        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);

        this.popupWindow.setContentView(contentView);
    }

    /**
     * 设置菜单显示的view
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        this.popupWindow.setContentView(contentView);
    }
}
