/*
 * Runs one step of a continuation chain on the owner's executor. It feeds the finished task's
 * result to the owner's continuation and ties the owner to the task the continuation returns.
 * Every outcome ends in one of the owner's callbacks, which settle the owner's result source: a
 * thrown CancellationException cancels it, other exceptions fail it, and a returned task reports
 * back to the owner as a success, failure or cancel.
 */
package tasks;

import com.google.android.gms.tasks.RuntimeExecutionException;

import java.util.concurrent.CancellationException;

public final class AsyncContinuationRunnable implements Runnable {
    public final AsyncContinuationTask owner;
    public final Task task;

    public AsyncContinuationRunnable(AsyncContinuationTask owner, Task task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        Task then;
        try {
            // getResult is read before the continuation runs, so an exception caught below may
            // come from either call.
            then = AsyncContinuationTask.getContinuation(this.owner).then(this.task.getResult());
        } catch (RuntimeExecutionException e) {
            // When the cause is an Exception, the result fails with that underlying error; a null
            // or Error cause leaves the wrapper itself as the failure.
            if (e.getCause() instanceof Exception) {
                this.owner.onFailure((Exception) e.getCause());
                return;
            }
            this.owner.onFailure(e);
            return;
        } catch (CancellationException e2) {
            this.owner.onCanceled();
            return;
        } catch (Exception e3) {
            this.owner.onFailure(e3);
            return;
        }
        // Without this check, the listener calls below would throw NullPointerException on the
        // executor thread and the result source would stay unset.
        if (then == null) {
            this.owner.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        // The owner is registered for all three outcomes, so however the returned task ends is
        // copied into the result source through onSuccess, onFailure or onCanceled.
        then.addOnSuccessListener(TaskExecutors.CHAINING, this.owner);
        then.addOnFailureListener(TaskExecutors.CHAINING, this.owner);
        then.addOnCanceledListener(TaskExecutors.CHAINING, this.owner);
    }
}
