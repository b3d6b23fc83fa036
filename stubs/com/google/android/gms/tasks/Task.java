// Stand-in for com.google.android.gms.tasks.Task: a result already at hand, handed to each success
// listener through the task's executor.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    private final T result;
    private final Executor executor;

    public Task(T result, Executor executor) {
        this.result = result;
        this.executor = executor;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // This stub runs the listener through the constructor's executor, unlike Play services'
        // Task, where this overload calls back on the main thread.
        executor.execute(() -> listener.onSuccess(result));
        return this;
    }
}
