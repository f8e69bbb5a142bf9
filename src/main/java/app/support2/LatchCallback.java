package app.support2;

import java.util.concurrent.CountDownLatch;

public final class LatchCallback implements c4.d_2 {
    public final CountDownLatch latch;

    public LatchCallback(CountDownLatch latch) {
        this.latch = latch;
    }
}
