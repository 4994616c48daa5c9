package app.util.function;

/**
 * 带有“T1”参数的抛异常“R”类型返回值的函数
 *
 * @param <T1> 参数1类型
 * @param <R>  返回值类型
 */
@FunctionalInterface
public interface ThrowingFunction<T1, R> {
    /**
     * Any Throwable may escape, so callers must catch Throwable.
     */
    public R apply(T1 t1) throws Throwable;
}
