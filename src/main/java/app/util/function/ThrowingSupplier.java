package app.util.function;

/**
 * 带有“T”类型返回值的抛异常函数
 *
 * @param <T> 返回值类型
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {
    /**
     * Any Throwable may escape, so callers must catch Throwable.
     */
    public T get() throws Throwable;
}
