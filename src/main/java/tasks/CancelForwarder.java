/*
 * Turns the completion of a canceled task into an onCanceled call on a listener, run on the given
 * executor. onComplete ignores tasks that were not canceled and skips the dispatch when no
 * listener is set; otherwise CancelDispatchRunnable makes the call. The lock is shared with that
 * runnable through getLock, and both reads of the listener take it.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

public final class CancelForwarder<TResult> implements OnCompleteListener<TResult> {
    public final Object lock = new Object();
    public final Executor executor;
    @Nullable
    @GuardedBy("lock")
    public OnCanceledListener listener;

    @Override
    public final void onComplete(Task<TResult> task) {
        if (task.isCanceled()) {
            // This check only avoids queuing work for a missing listener; the runnable checks
            // again before calling.
            synchronized (this.lock) {
                if (this.listener == null) {
                    return;
                }
            }
            this.executor.execute(new CancelDispatchRunnable(this));
        }
    }

    public CancelForwarder(Executor executor, OnCanceledListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /**
     * Does not lock by itself; CancelDispatchRunnable takes getLock first.
     */
    public static OnCanceledListener getListener(CancelForwarder forwarder) {
        return forwarder.listener;
    }

    public static Object getLock(CancelForwarder forwarder) {
        return forwarder.lock;
    }
}
