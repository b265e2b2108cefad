package unnamed;

/* 枚举包括多一个获取数值的方法 ， 所有的枚举都需要实现这个接口
	如果没有实现该方法，在编码的时候报异常!
 */
public interface CodedEnum {
	/**
	 * Numeric code that MsgPackEncoder writes in place of the enum constant.
	 */
	int getCode();
}
