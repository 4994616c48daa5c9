/*
 * A callback that cancels something and may throw any Throwable.
 */
package app.util.function;

/**
 * 可取消性
 */
@FunctionalInterface
public interface Cancellable {
    public void cancel() throws Throwable;
}
