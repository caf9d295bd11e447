/*
 * Wraps another HTTP listener so that a caller thread can block until the request ends. Each
 * callback first forwards to the wrapped listener, then records true for a response or false for a
 * failure or cancellation, and wakes any waiters. awaitResult waits on the same monitor for at
 * most five seconds. Because the delegate runs before the result is set, its work is already
 * finished when the waiter returns.
 */
package com.vallenex.sango.base.event;

import com.badlogic.gdx.Net;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Http请求阻塞监听类
 */
public final class BlockingHttpListener implements Net.HttpResponseListener, Future<Boolean> {

    private final Net.HttpResponseListener listener;
    /**
     * Stays null until a callback fires; it is volatile so that isDone can read it without taking
     * the lock.
     */
    private volatile Boolean result;

    public BlockingHttpListener(Net.HttpResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isCancelled() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean isDone() {
        return result != null;
    }

    @Override
    public final Boolean get() throws InterruptedException, ExecutionException {
        return awaitResult();
    }

    @Override
    public final Boolean get(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    /**
     * Returns true only if a response arrived within five seconds; a failure, a cancellation or a
     * timeout all give false. wait releases the monitor so the synchronized callbacks can run, and
     * remaining is recomputed after each wake so that early or spurious wakeups never stretch the
     * total wait.
     */
    public final synchronized Boolean awaitResult() throws InterruptedException, ExecutionException {
        try {
            long deadline = System.currentTimeMillis() + 5000L;
            long remaining = 5000L;
            while (result == null && remaining > 0) {
                wait(remaining);
                remaining = deadline - System.currentTimeMillis();
            }
        } catch (InterruptedException ex) {
            // Rethrows the InterruptedException unchanged.
            throw sneakyThrow(ex);
        }
        return result != null && result;
    }

    public final synchronized void handleHttpResponse(Net.HttpResponse httpResponse) {
        // A null delegate is allowed; in that case only the result is recorded.
        if (listener != null) {
            listener.handleHttpResponse(httpResponse);
        }
        this.result = true;
        notifyAll();
    }

    public final synchronized void failed(Throwable t) {
        if (listener != null) {
            listener.failed(t);
        }
        this.result = false;
        notifyAll();
    }

    public final synchronized void cancelled() {
        if (listener != null) {
            listener.cancelled();
        }
        this.result = false;
        notifyAll();
    }

    //不声明受检异常而将其原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
