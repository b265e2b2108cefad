/*
 * Holds transmitted and received byte counts; getTotal returns their sum.
 */
package unnamed;

public class TrafficCounter {
	
	private long tx = 0;
	private long rx = 0;
	
	public long getTx() {
		return tx;
	}
	
	public void setTx(long aTX) {
		tx = aTX;
	}
	
	public long getRx() {
		return rx;
	}
	
	public void setRx(long aRX) {
		rx = aRX;
	}
	
	public long getTotal() {
		return rx + tx;
	}
}
