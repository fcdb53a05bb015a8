package tasks;

import com.google.android.gms.tasks.Task;

/**
 * Invoked when a task is completed.
 */
public interface OnCompleteListener<TResult> {
    /** Called when the Task completes. */
    void onComplete(Task<TResult> task);
}
