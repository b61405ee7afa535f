/*
 * Full-size layer that holds BasePanel children and stays GONE unless a panel is shown. showPanel
 * hides every panel already present before showing the new one, while showPanelWithoutHide adds
 * the new one to those already shown. onPanelHidden makes the layer GONE again once no child panel
 * reports showing. When any panel disallows touch-through, a touch down is blocked and a touch up
 * dismisses the topmost such panel; the back key arrives through onBackKeyEvent from
 * DefaultWindow.dispatchKeyEvent.
 */
package com.yy.framework.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;
import com.yy.base.memoryrecycle.views.YYFrameLayout;
import com.yy.framework.core.ui.dialog.frame.YYDialog.YYDialog;

/**
 * Title: PanelLayer
 */
public class PanelLayer extends YYFrameLayout {
    /** 日志TAG */
    public static final String TAG = "PanelLayer";

    private boolean mEnableTouchThrough = true;

    public PanelLayer(Context context) {
        super(context);

        // Starts hidden, so it neither draws nor takes touches until a panel is shown.
        setVisibility(GONE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // A down event is consumed whenever any child panel disallows touch-through, so the views
        // beneath never get the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!checkCanTouchThrough()) {
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // In the same case, an up event hides the topmost blocking panel with its own
            // outside-hide animation. The search starts at getChildCount(), where getChildAt
            // returns null, so the first real candidate is the last child, which is drawn on top.
            // If no panel is hidden, the event goes to the superclass.
            if (!checkCanTouchThrough()) {
                if(hideTopPanelOutside(getChildCount())) {
                    return true;
                }
             }
        }

        return super.onTouchEvent(event);
    }

    private boolean checkCanShow() {
        if (hasPanelShowing()) {
            return false;
        }

        return !YYDialog.hasDialogShowing();
    }
    /**检查当前面板是否可以穿透*/
    private boolean checkCanTouchThrough() {
        // Returns false as soon as one BasePanel child refuses touch-through; non-panel children
        // and an empty layer give true.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof BasePanel) {
                BasePanel p = (BasePanel) view;
                 if(!p.isEnableTouchThrough()){
                     return false;
                 }
            }
        }

        return true;
    }
    /**从上往下递归查找不可穿透的面板并隐藏*/
    private boolean hideTopPanelOutside(int childIndex){
        // Walks from the given index toward 0, skipping non-panels and touch-through panels. It
        // hides only the first blocking panel it finds and returns false once the index drops
        // below 0.
        if(childIndex >= 0){
            View view = getChildAt(childIndex);
            if (view instanceof BasePanel) {
                BasePanel p = (BasePanel) view;
                if(!p.isEnableTouchThrough()){
                    p.hide(p.isOutHideAnim());
                    return true;
                }else{
                    return hideTopPanelOutside(childIndex - 1);
                }
            }else{
                return hideTopPanelOutside(childIndex - 1);
            }
        }

        return false;

    }
    /** 仅显示面板，之前显示的面板不变*/
    public void showPanelWithoutHide(BasePanel abstractPanel) {
        // Makes the layer visible and shows the panel with animation, leaving other panels as they
        // are.
        if (abstractPanel == null) {
            return;
        }
        setVisibility(VISIBLE);
        abstractPanel.setPanelLayer(this);
        abstractPanel.show(true);
        MLog.debug("onCreate BasePanel","panel name :"+ abstractPanel.getClass().getName());
    }

    public void showPanel(BasePanel abstractPanel, boolean anim) {
        if (abstractPanel == null) {
            return;
        }
        // Existing panels are hidden without animation before the new one appears.
        hideShowingPanel(false);

        setVisibility(VISIBLE);
        abstractPanel.setPanelLayer(this);
        abstractPanel.show(anim);
        if (RuntimeContext.sIsDebuggable) {
            String className = abstractPanel.getClass().getName();
            // For a class whose name contains that text, the log names the class of its first
            // child instead.
            if (className.contains("BasePanel")) {
                MLog.info("onCreate BasePanel", "panel name :" + abstractPanel.getChildAt(0).getClass().getName());
            } else {
                MLog.info("onCreate BasePanel", "panel name :" + className);
            }
        }
    }

    public void hidePanel(BasePanel abstractPanel, boolean anim) {
        if (abstractPanel == null) {
            return;
        }
        abstractPanel.hide(anim);
    }

    /**
     * The public form hides shown panels with animation and reports whether any panel was hidden.
     */
    public boolean hideShowingPanel() {
         return hideShowingPanel(true);
    }

    /**
     * 隐藏显示的Panel
     * @param ani 是否需要动画
     * @return 是否隐藏了Panel
     */
    private boolean hideShowingPanel(boolean ani) {
        boolean ret = false;

        int count = getChildCount();
        View child = null;
        BasePanel ap = null;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof BasePanel) {
                ap = (BasePanel) child;
                // A panel that is not showing but is in its show animation is skipped; every other
                // panel is hidden.
                if (ap.isShowing() || !ap.isShowAnimating()) {
                    ap.hide(ani);
                    ret = true;
                }
            }
        }

        return ret;
    }
    /**
     * 点击外部时隐藏显示的Panel
     * @param ani 未使用，动画由各Panel的isOutHideAnim决定
     * @return 是否有Panel处理了该事件
     */
    private boolean hideShowingPanelOutside(boolean ani){
        boolean ret = false;

        int count = getChildCount();
        View child = null;
        BasePanel ap = null;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof BasePanel) {
                ap = (BasePanel) child;
                if(!ap.canHideOutside()){
                    ret = true;
                }else if (ap.isShowing() || !ap.isShowAnimating()) {
                    ap.hide(ap.isOutHideAnim());
                    ret = true;
                }
             }
        }

        return ret;
    }
    /**
     * 按返回键时隐藏显示的Panel
     * @param ani 是否需要动画
     * @return 是否有Panel处理了返回键
     */
    private boolean hideShowingPanelKeyBack(boolean ani){
        boolean ret = false;

        int count = getChildCount();
        View child = null;
        BasePanel ap = null;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof BasePanel) {
                ap = (BasePanel) child;
                // A panel that refuses the back key still makes the result true, so the key is
                // consumed while that panel stays up; other panels in the same loop are still
                // hidden.
                if(!ap.canKeyback()){
                    ret = true;
                }else if (ap.isShowing() || !ap.isShowAnimating()) {
                    ap.hide(ani);
                    ret = true;
                }
            }
        }

        return ret;
    }

    void onPanelHidden( BasePanel abstractPanel) {

        // The layer goes GONE only when no child panel still reports showing, so hiding one of
        // several shown panels keeps it visible.
        if (!hasPanelShowing()) {
            setVisibility(GONE);
        }
    }

    /**
     * 处理Back事件 注意：只有Panel显示时才会有Back事件。
     *
     * @return true-- 是否处理Back事件
     */
    public boolean onBackKeyEvent() {

          // Panels are hidden only when some showing panel intercepts back; otherwise false lets
          // the window pass the key on.
          if (!isInterceptorBackKeyEvent()) {//没有显示中的Panel拦截back，不处理
              return false;
         }
        return hideShowingPanelKeyBack(true);
     }
  
    private boolean isInterceptorBackKeyEvent() {

        int count = getChildCount();
        View child = null;
        BasePanel ap = null;
        boolean ret = false;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof BasePanel) {
                ap = (BasePanel) child;
                if (ap.isShowing() && ap.isInterceptorBackKeyEvent()) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Stops at the first showing BasePanel; an empty layer gives false.
     */
    public boolean hasPanelShowing() {
        boolean ret = false;

        int count = getChildCount();
        View child = null;
        BasePanel ap = null;

        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child instanceof BasePanel) {
                ap = (BasePanel) child;

                  if (ap.isShowing()) {
                      return true;
                  }
            }
        }

        return ret;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
      }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
    @Override
     public void setVisibility(int visibility) {

        super.setVisibility(visibility);
      }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
