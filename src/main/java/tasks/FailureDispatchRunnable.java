/*
 * Delivers a failed task's exception to a FailureForwarder's listener on whichever thread runs it.
 */
package tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;

public final class FailureDispatchRunnable implements Runnable {
    public final FailureForwarder owner;
    public final Task task;

    @Override
    public final void run() {
        // Rechecks the listener under the forwarder's lock and calls it while holding that lock;
        // checkNotNull throws NullPointerException if the task carries no exception.
        synchronized (FailureForwarder.getLock(this.owner)) {
            if (FailureForwarder.getListener(this.owner) != null) {
                FailureForwarder.getListener(this.owner).onFailure(Preconditions.checkNotNull(this.task.getException()));
            }
        }
    }

    public FailureDispatchRunnable(FailureForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
}
