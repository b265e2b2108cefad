package unnamed;

public interface CountdownListener {

    void onTick(long remain);

    void onFinish();
}
