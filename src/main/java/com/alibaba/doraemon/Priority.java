package com.alibaba.doraemon;

/**
 * 任务优先级，序数大的先执行
 */
public enum Priority {
    LOW,
    NORMAL
}
