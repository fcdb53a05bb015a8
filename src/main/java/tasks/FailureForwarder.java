/*
 * Passes the exception of a failed task to a listener, run on the given executor. onComplete
 * filters out successful and canceled tasks, skips the dispatch when no listener is set, and
 * otherwise queues a FailureDispatchRunnable. That runnable shares this object's lock through
 * getLock and rechecks the listener before calling it.
 */
package tasks;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class FailureForwarder<TResult> implements OnCompleteListener<TResult> {
    public final Object lock = new Object();
    public final Executor executor;
    @Nullable
    @GuardedBy("lock")
    public OnFailureListener listener;

    @Override
    public final void onComplete(Task<TResult> task) {
        // a task that neither succeeded nor was canceled has failed
        if (!task.isSuccessful() && !task.isCanceled()) {
            // The lock guards only the listener read; the dispatch is queued after the lock is
            // released.
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new FailureDispatchRunnable(this, task));
        }
    }

    public FailureForwarder(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Static accessors for FailureDispatchRunnable; getListener does not lock, so callers take
     * getLock first.
     */
    public static OnFailureListener getListener(FailureForwarder forwarder) {
        return forwarder.listener;
    }

    public static Object getLock(FailureForwarder forwarder) {
        return forwarder.lock;
    }
}
