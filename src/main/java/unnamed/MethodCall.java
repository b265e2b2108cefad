package unnamed;

import com.taobao.statistic.core.MethodEnum;

import java.util.Date;

/**
 * 对SDK接口调用方法的信息封装, 用于在队列中存放
 */
public class MethodCall {
    // 调用的方法
    private MethodEnum methodEnum = null;
    // 第一个参数
    private Object firstArg = null;
    // 第二个参数
    private Object secondArg = null;
    // 第三个参数
    private Object thirdArg = null;
    // 第四个参数
    private Object fourthArg = null;
    // 第五个参数
    private Object fifthArg = null;
    // 第六个参数
    private Object sixthArg = null;
    // 第七个参数
    private Object seventhArg = null;
    // Extra
    private Object extra = null;
    // created time
    private Date createdTime = new Date();

    /**
     * 设置调用的方法
     *
     * @param methodEnum	接口方法枚举类
     */
    public void setMethodEnum(MethodEnum methodEnum) {
        // Can be set at any time; the creation time does not change.
        this.methodEnum = methodEnum;
    }

    /**
     * 获取方法调用接口枚举
     */
    public MethodEnum getMethodEnum() {
        // Null until setMethodEnum is called.
        return methodEnum;
    }

    /**
     * 设置方法参数
     * @param pFirstArg
     */
    public void setArgs(Object pFirstArg) {
        // Each overload sets only its first n arguments. Slots beyond n keep whatever an earlier
        // call stored, so reusing an instance with fewer arguments leaves older values in place.
        this.firstArg = pFirstArg;
    }

    /**
     * 设置方法参数
     *
     * @param pFirstArg
     * @param pSecondArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg) {
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
    }

    /**
     * 设置方法参数
     *
     * @param pFirstArg
     * @param pSecondArg
     * @param pThirdArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg, Object pThirdArg) {
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
        this.thirdArg = pThirdArg;
    }

    /**
     * 设置方法参数
     * @param pFirstArg
     * @param pSecondArg
     * @param pThirdArg
     * @param pFourthArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg, Object pThirdArg, Object pFourthArg) {
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
        this.thirdArg = pThirdArg;
        this.fourthArg = pFourthArg;
    }

    /**
     * 设置方法参数
     *
     * @param pFirstArg
     * @param pSecondArg
     * @param pThirdArg
     * @param pFourthArg
     * @param pFifthArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg, Object pThirdArg, Object pFourthArg,
                        Object pFifthArg) {
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
        this.thirdArg = pThirdArg;
        this.fourthArg = pFourthArg;
        this.fifthArg = pFifthArg;
    }

    /**
     * 设置方法参数
     *
     * @param pFirstArg
     * @param pSecondArg
     * @param pThirdArg
     * @param pFourthArg
     * @param pFifthArg
     * @param pSixthArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg, Object pThirdArg, Object pFourthArg,
                        Object pFifthArg, Object pSixthArg) {
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
        this.thirdArg = pThirdArg;
        this.fourthArg = pFourthArg;
        this.fifthArg = pFifthArg;
        this.sixthArg = pSixthArg;
    }

    /**
     * 设置方法参数
     *
     * @param pFirstArg
     * @param pSecondArg
     * @param pThirdArg
     * @param pFourthArg
     * @param pFifthArg
     * @param pSixthArg
     * @param pSeventhArg
     */
    public void setArgs(Object pFirstArg, Object pSecondArg, Object pThirdArg, Object pFourthArg,
                        Object pFifthArg, Object pSixthArg, Object pSeventhArg) {
        // Seven is the most arguments an instance can hold; there is no larger overload.
        this.firstArg = pFirstArg;
        this.secondArg = pSecondArg;
        this.thirdArg = pThirdArg;
        this.fourthArg = pFourthArg;
        this.fifthArg = pFifthArg;
        this.sixthArg = pSixthArg;
        this.seventhArg = pSeventhArg;
    }

    /**
     * Each getter returns null for a slot that was never set.
     */
    public Object getFirstArg() {
        return firstArg;
    }

    public Object getSecondArg() {
        return secondArg;
    }

    public Object getThirdArg() {
        return thirdArg;
    }

    public Object getFourthArg() {
        return fourthArg;
    }

    public Object getFifthArg() {
        return fifthArg;
    }

    public Object getSixthArg() {
        return sixthArg;
    }

    public Object getSeventhArg() {
        return seventhArg;
    }

    /**
     * The time is taken when the object is constructed, not when the method or arguments are set.
     * The stored Date itself is returned, so changing it changes this object's time.
     */
    public Date getCreatedTime() {
        return createdTime;
    }
}
