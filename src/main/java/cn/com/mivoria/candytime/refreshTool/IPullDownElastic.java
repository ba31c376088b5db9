/*
 * Declares what a pull-down refresh header must provide: setters for tip and last-update text, its
 * layout view and height, animation start and clear, and changes to its arrow, progress bar and
 * update text that take an int state.
 */
package cn.com.mivoria.candytime.refreshTool;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
    /**
     * The four state codes are 0 to 3, and each one is distinct.
     */
    public static final int DONE = 3;

    public static final int RELEASE_To_REFRESH = 0;
    public static final int PULL_To_REFRESH = 1;

    /**
     * 正在刷新中
     */
    public static final int REFRESHING = 2;

    public void setTips(String tipsText);
    
    public void setLastUpdateText(String text);
    
    public View getElasticLayout();
    
    public void changeElasticState(int state,boolean isForward);
    
    public void showProgressBar(int state);
    
    public void clearAnimation();
    
    public void showLastUpdate(int state);
    
    public void showArrow(int state);

    public void startAnimation(Animation anim);
    
    public int getElasticHeight();
}
