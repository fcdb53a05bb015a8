/*
 * Passes the result of a successful task to a listener, run on the given executor. onComplete acts
 * only on successful tasks, skips the dispatch when no listener is set, and otherwise queues a
 * SuccessDispatchRunnable. That runnable takes this object's lock through getLock and rechecks the
 * listener before calling it.
 */
package tasks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class SuccessForwarder<TResult> implements OnCompleteListener<TResult> {
    public final Object lock = new Object();
    public final Executor executor;
    @Nullable
    @GuardedBy("lock")
    public OnSuccessListener<? super TResult> listener;

    @Override
    public final void onComplete(Task<TResult> task) {
        // Failed and canceled tasks are ignored; a successful task with no listener is dropped
        // without queuing work.
        if (task.isSuccessful()) {
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new SuccessDispatchRunnable(this, task));
        }
    }

    public SuccessForwarder(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Does not lock by itself; SuccessDispatchRunnable calls it inside getLock's lock.
     */
    public static OnSuccessListener getListener(SuccessForwarder forwarder) {
        return forwarder.listener;
    }

    public static Object getLock(SuccessForwarder forwarder) {
        return forwarder.lock;
    }
}
