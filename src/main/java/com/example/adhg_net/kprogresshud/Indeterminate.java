/*
 * Declares one setter through which callers tune a progress indicator's animation speed.
 */
package com.example.adhg_net.kprogresshud;

public interface Indeterminate {
    /**
     * 设置动画间隔
     * @param speed
     */
    void setAnimationSpeed(float speed);
}
