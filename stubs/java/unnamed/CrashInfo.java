package unnamed;

/** Stand-in for the usertrack SDK's crash report (outside code that can't be had). */
public class CrashInfo {

    private String md5;
    private String exceptionName;
    private String extra;
    private String args;

    public CrashInfo(String md5, String exceptionName, String extra, String args) {
        this.md5 = md5;
        this.exceptionName = exceptionName;
        this.extra = extra;
        this.args = args;
    }

    public String getMd5() {
        return md5;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getExtra() {
        return extra;
    }

    public String getArgs() {
        return args;
    }
}
