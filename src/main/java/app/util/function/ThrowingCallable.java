/*
 * Generic over one type, but declares no methods to implement.
 */
package app.util.function;

public interface ThrowingCallable<T> {

}
