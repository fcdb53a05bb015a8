/*
 * Joins a source task to resultSource through a continuation that maps the finished source task to
 * a further task. onComplete queues a ContinuationRunnable on the executor. That runnable runs the
 * continuation and attaches this object to the returned task, so onSuccess, onFailure and
 * onCanceled copy its outcome into resultSource. The static accessors give the runnable access to
 * these fields.
 */
package tasks;

import java.util.concurrent.Executor;

/**
 * Chains one Task onto another.
 */
public final class ContinuationTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, OnCompleteListener {
    public final Executor executor;
    public final Continuation<TResult, Task<TContinuationResult>> continuation;
    public final CompletableTask<TContinuationResult> resultSource;

    public ContinuationTask(Executor executor, Continuation<TResult, Task<TContinuationResult>> continuation, CompletableTask<TContinuationResult> resultSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultSource = resultSource;
    }

    public static Continuation getContinuation(ContinuationTask task) {
        return task.continuation;
    }

    public static CompletableTask getResultSource(ContinuationTask task) {
        return task.resultSource;
    }

    @Override
    public final void onCanceled() {
        this.resultSource.setCanceled();
    }

    @Override
    public final void onSuccess(TContinuationResult tcontinuationresult) {
        this.resultSource.setResult(tcontinuationresult);
    }

    @Override
    public final void onComplete(Task task) {
        // Queues the chaining step; the source task is passed as is, whatever state it ended in.
        this.executor.execute(new ContinuationRunnable(this, task));
    }

    @Override
    public final void onFailure(Exception exception) {
        this.resultSource.setException(exception);
    }
}
