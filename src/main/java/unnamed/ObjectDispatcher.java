/*
 * Delivers queued objects to one listener on a background daemon thread. enqueue starts the thread
 * lazily, adds the object and notifies queueLock. The thread waits on queueLock while the queue is
 * empty or dispatchNow is false, then hands objects to the listener in FIFO order, removing each
 * only after handle returns. shutdown blocks further enqueues, asks the thread to exit and waits
 * up to three seconds on a latch that the thread counts down after draining what is left.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ObjectDispatcher<T> {

    private ObjectDispatcher<T>.DispatchThread dispatchThread = null;
    private ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    private Object queueLock = new Object();
    private Object threadLock = new Object();
    private ObjectListener<T> listener = null;
    /**
     * While false, objects stay queued; setting it true does not wake a waiting thread, so
     * wakeDispatcher must follow.
     */
    private boolean dispatchNow = true;
    /**
     * Object whose handle call is in progress, null between calls; startThread uses it to drop
     * that object from the queue.
     */
    private T currentObject = null;
    /**
     * Created by shutdown only when it is called from a thread other than the dispatcher.
     */
    private CountDownLatch stopLatch = null;
    /**
     * Set together with shutdown; once true, enqueue discards new objects.
     */
    private boolean closing = false;
    private volatile boolean shutdown =  false;

    public ObjectDispatcher(final ObjectListener<T> aListener, final boolean aIsDispatchNow) {
        listener = aListener;
        dispatchNow = aIsDispatchNow;
    }

    public void setDispatchNow(final boolean aIsCanDispatch) {
        if(shutdown == false) {
            dispatchNow = aIsCanDispatch;
        }
    }
    public int queueSize() {
        if(queue != null) {
            return queue.size();
        }
        return 0;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /**
     * Notifies only when a thread exists; with no thread there is nothing waiting.
     */
    public void wakeDispatcher() {
        if(shutdown == false) {
            if (dispatchThread != null) {
                synchronized (queueLock) {
                    queueLock.notify();
                }
            }
        }
    }

    /**
     * Removes the object that was being handled so the new thread does not hand it over again,
     * then starts a fresh thread whether or not one already exists.
     */
    public void startThread() {
        if(shutdown == false) {
            if (currentObject != null) {
                if (queue.contains(currentObject)) {
                    queue.remove(currentObject);
                }
            }
            synchronized (threadLock) {
                try {
                    dispatchThread = null;
                    dispatchThread = new DispatchThread();
                    dispatchThread.setName("ObjectDispatchThread");
                    dispatchThread.setDaemon(true);
                    dispatchThread.start();
                }
                catch (Exception e) {
                }
            }
        }
    }
    public void enqueue(final T aObject) {
        if(shutdown == false) {
            if (closing == false) {
                if ((listener != null) && (aObject != null)) {
                    synchronized (threadLock) {
                        try {
                            // The thread is started on the first accepted enqueue.
                            if (dispatchThread == null) {
                                dispatchThread = new DispatchThread();
                                dispatchThread.setName("ObjectDispatchThread");
                                dispatchThread.setDaemon(true);
                                dispatchThread.start();
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Offer and notify happen under the same lock the thread holds while
                    // rechecking emptiness, so a signal cannot slip in between its check and its
                    // wait.
                    synchronized (queueLock) {
                        queue.offer(aObject);
                        queueLock.notify();
                    }
                }
            }
        }
    }

    public void shutdown() {
        if(shutdown == false) {
            shutdown = true;
            closing = true;
            Thread t = Thread.currentThread();
            if (dispatchThread != null && t != null) {
                boolean isDeadlock = false;
                // The dispatcher is recognised by thread name; when shutdown runs on it, no exit
                // request is sent and no wait happens, since only this same thread could count the
                // latch down.
                if (t.getName().equals(dispatchThread.getName())) {
                    isDeadlock = true;
                }
                if (isDeadlock == false) {
                    synchronized (queueLock) {
                        // The latch is created before the exit flag and the notify, all inside the
                        // lock, so the thread finds it when it leaves its loop.
                        stopLatch = new CountDownLatch(1);
                        dispatchThread.setExitRequested(true);
                        queueLock.notify();
                    }
                    try {
                        // Returns after 3000 ms even if the listener is still busy or the queue is
                        // not yet empty.
                        stopLatch.await(3000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    class DispatchThread extends Thread {
        private volatile boolean exitRequested = false;

        public void setExitRequested(final boolean exitFlag) {
            exitRequested = exitFlag;
        }

        @Override
        public void run() {

            while (exitRequested == false) {
                if (exitRequested == false) {
                    // Checked once without the lock and again inside it, so the thread waits only
                    // if the queue is still empty or dispatch still paused once it holds the lock.
                    if ((dispatchNow == false) || (queue.isEmpty() == true)) {
                        synchronized (queueLock) {
                            if (exitRequested == false) {
                                if ((dispatchNow == false) || (queue.isEmpty() == true)) {
                                    try {
                                        queueLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                if (dispatchNow == true) {
                    while(queue.isEmpty() == false) {
                        // peek then remove after handle keeps the object in the queue during
                        // handling, which lets startThread find it through currentObject.
                        T o = queue.peek();
                        if (o != null) {
                            currentObject = o;
                            listener.handle(o);
                            currentObject = null;
                            queue.remove(o);
                        }
                    }
                }
            }
            // drain whatever is left before signalling the waiting shutdown
            while(queue.isEmpty() == false) {
                T o = queue.peek();
                if (o != null) {
                    currentObject = o;
                    listener.handle(o);
                    currentObject = null;
                    queue.remove(o);
                }
            }
            // Counting down after the final drain releases a shutdown waiting in another thread.
            if (stopLatch != null) {
                stopLatch.countDown();
            }
        }
    }
}
