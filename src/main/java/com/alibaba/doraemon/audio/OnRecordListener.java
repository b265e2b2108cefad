/*
 * Callback contract for a recording: a start call with an id, error calls with an int code,
 * periodic sample results with a time, and a completion call with the id, the sample list and a
 * time.
 */
package com.alibaba.doraemon.audio;

import java.util.List;

public interface OnRecordListener {
            
        public static final int NO_ERROR=0;
        public static final int IO_ACCESS_ERROR=1;
        public static final int INTERNAL_ERROR=2;
        public static final int IN_RECORD_ERROR=3;
        
        
        /**
         * These state values 1 and 2 equal IO_ACCESS_ERROR and INTERNAL_ERROR, so a bare int does
         * not show which group it came from.
         */
        public static final int RECORD_START=1;
        public static final int RECORD_COMPLEMENTED=2;
            /**
             * 录音开始回调
             * @param id
             */
            public void onRecordStart(String id);
            /**
             * 录音可能异常回调，比如格式不对，文件无法读，mix分析失败，等等
             * 录音过程中异常，比如中间音量没了，或者暂停时间过长，几秒钟没有音频
             * 或者录音数据产生失败,或者网络没有了
             */
            public void onRecordErrorListener(int error);
            /**
             * 录音完成回调
             * @param id
             * @param sampleresult
             * @param time
             */
            public void onRecordCompleted(String id,List<Integer> sampleresult,long time);
            /**
             * 片段处理完成一次，通知时间
             * @param sampleresult
             */
            public void notifySampleResult(long time,List<Integer> sampleresult);
}
