package com.alibaba.doraemon.audio;

/**
 * 把录音的振幅采样换算成显示用的值
 */
public interface SampleConverter {
    Integer convertTo(Integer sample);
}
