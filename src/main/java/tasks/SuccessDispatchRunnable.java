/*
 * Delivers a successful task's result to a SuccessForwarder's listener on whichever thread runs
 * it.
 */
package tasks;

import com.google.android.gms.tasks.Task;

public final class SuccessDispatchRunnable implements Runnable {
    public final SuccessForwarder owner;
    public final Task task;

    @Override
    public final void run() {
        // Rechecks the listener under the forwarder's lock and delivers getResult while still
        // holding it.
        synchronized (SuccessForwarder.getLock(this.owner)) {
            if (SuccessForwarder.getListener(this.owner) != null) {
                SuccessForwarder.getListener(this.owner).onSuccess(this.task.getResult());
            }
        }
    }

    public SuccessDispatchRunnable(SuccessForwarder owner, Task task) {
        this.owner = owner;
        this.task = task;
    }
}
