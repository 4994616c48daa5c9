/*
 * Generic over two types, but declares no methods to implement.
 */
package app.util.function;

public interface ThrowingBiConsumer<T1, T2> {

}
