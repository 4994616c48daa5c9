// Stand-in for Huawei HMS tasks (com.huawei.hmf.tasks), not served: only the members this app calls.
package com.huawei.hmf.tasks;

/** A finished task: its result, or the exception it failed with. */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
