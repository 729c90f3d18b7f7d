package com.example.adhg_net.kprogresshud;

public interface Determinate {
    /**
     * 设置等待框的进度
     * @param progress
     */
    void setProgress(int progress);

    /**
     * 设置等待框的进度最大值
     * @param max
     */
    void setMax(int max);
}
