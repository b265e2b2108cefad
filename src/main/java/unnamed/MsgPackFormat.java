/*
 * Head-byte constants: nil, and the byte used here to mark a date.
 */
package unnamed;

public interface MsgPackFormat {
	int NIL = 0xc0;	
	int DATE = 0xc1;
}
