package unnamed;

public class NullSink {
    public static void write(String text){}
}
