package com.alibaba.wukong.im;

/**
 * controller of a streamed audio message
 */
public interface AudioStreamController {
}
