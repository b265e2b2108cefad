package unnamed;

/** Stand-in for the usertrack SDK's caught-exception record (outside code that can't be had). */
public class CrashRecord {

    private String exceptionName;
    private String stackTrace;
    private String operatorHistory;
    private int count = 1;

    public CrashRecord(String exceptionName, String stackTrace, String operatorHistory) {
        this.exceptionName = exceptionName;
        this.stackTrace = stackTrace;
        this.operatorHistory = operatorHistory;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getOperatorHistory() {
        return operatorHistory;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
