/*
 * Runs one chaining step on the owner's executor. The owner's continuation receives the finished
 * task itself, not its result, and returns the next task. Exceptions thrown by the continuation
 * fail the owner's result source directly, a null return fails it with NullPointerException, and a
 * returned task reports back through the owner's listener methods.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

/**
 * Internal helper for chaining on Tasks.
 */
public final class ContinuationRunnable implements Runnable {
    public final ContinuationTask owner;
    public final Task task;

    public ContinuationRunnable(ContinuationTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task then;
        try {
            // Passing the whole task lets the continuation inspect failure or cancel itself; this
            // method never calls getResult.
            then = (Task) ContinuationTask.getContinuation(this.owner).then(this.task);
        } catch (RuntimeExecutionException e) {
            // An Exception cause is unwrapped before failing the result, otherwise the wrapper is
            // used. With no separate cancel clause, a CancellationException thrown here falls into
            // the general catch and fails the result.
            if (e.getCause() instanceof Exception) {
                ContinuationTask.getResultSource(this.owner).setException((Exception) e.getCause());
                return;
            }
            ContinuationTask.getResultSource(this.owner).setException(e);
            return;
        } catch (Exception e2) {
            ContinuationTask.getResultSource(this.owner).setException(e2);
            return;
        }
        if (then == null) {
            this.owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // Registering the owner for all three outcomes copies however the returned task ends into
        // resultSource.
        then.addOnSuccessListener(TaskExecutors.CHAINING, this.owner);
        then.addOnFailureListener(TaskExecutors.CHAINING, this.owner);
        then.addOnCanceledListener(TaskExecutors.CHAINING, this.owner);
    }
}
