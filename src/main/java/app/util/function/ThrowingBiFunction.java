package app.util.function;

/**
 * 带有两个“T1、T2”参数的抛异常“R”返回值类型的函数
 *
 * @param <T1> 参数1类型
 * @param <T2> 参数2类型
 * @param <R>  返回值类型
 */
@FunctionalInterface
public interface ThrowingBiFunction<T1, T2, R> {
    /**
     * Any Throwable may escape, so callers must catch Throwable.
     */
    public R apply(T1 t1, T2 t2) throws Throwable;
}
