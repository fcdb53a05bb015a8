/*
 * Links a source task to a result source through a continuation that receives only the source's
 * result and returns another task. onComplete is the entry point: it hands the finished task to
 * the executor inside an AsyncContinuationRunnable, which runs the continuation and later calls
 * the other three listener methods. Each of those settles resultSource with a result, an exception
 * or a cancel.
 */
package tasks;

import java.util.concurrent.Executor;

public final class AsyncContinuationTask<TResult, TContinuationResult> implements OnSuccessListener<TContinuationResult>, OnFailureListener, OnCanceledListener, OnCompleteListener {
    public final SuccessContinuation<TResult, TContinuationResult> continuation;
    public final Executor executor;
    public final CompletableTask<TContinuationResult> resultSource;

    public AsyncContinuationTask(Executor executor, SuccessContinuation<TResult, TContinuationResult> continuation, CompletableTask<TContinuationResult> resultSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.resultSource = resultSource;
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
    public final void onFailure(Exception exception) {
        this.resultSource.setException(exception);
    }

    @Override
    public final void onComplete(Task task) {
        // The continuation never runs on the calling thread; the executor decides where and when.
        this.executor.execute(new AsyncContinuationRunnable(this, task));
    }

    /**
     * Static accessor through which AsyncContinuationRunnable reaches the continuation.
     */
    public static SuccessContinuation getContinuation(AsyncContinuationTask task) {
        return task.continuation;
    }
}
