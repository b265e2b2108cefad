/*
 * Plain data holder for one call entry, all fields public and mutable; the constructor fills every
 * field except id, which stays 0 until assigned.
 */
package unnamed;

public class CallRecord {
    public int id;
    public int tag;
    public long callTime;
    public String nick;
    public String avatarUrl;
    public String uid;

    public CallRecord() {
    }

    public CallRecord(String nick, String avatar_url, long call_time, int tag, String uid) {
        this.nick = nick;
        this.avatarUrl = avatar_url;
        this.callTime = call_time;
        this.tag = tag;
        this.uid = uid;
    }
}
