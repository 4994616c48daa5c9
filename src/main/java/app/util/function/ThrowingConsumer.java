package app.util.function;

/**
 * 带有“T1”参数的抛异常函数
 *
 * @param <T1> 参数1类型
 */
@FunctionalInterface
public interface ThrowingConsumer<T1> {
    /**
     * Any Throwable may escape, so callers must catch Throwable.
     */
    public void accept(T1 t1) throws Throwable;
}
