/*
 * Holds app-wide Provider singletons that are created when the class is first initialized. Four
 * nested factories each return the instance from a matching holder class, which Java creates the
 * first time that holder is touched, and each factory is handed to a ProviderUtils init method.
 * The default provider comes straight from ProviderFactory.getInstance. getTertiaryProvider passes
 * the stored tertiary provider through a ProviderUtils wrapper on every call.
 */
package app.inject.providers;

import app.util.function.ThrowingSupplier;

import core.Provider;

import impl.FallbackProviderImpl;
import impl.PrimaryProviderImpl;
import impl.ProviderFactory;
import impl.SecondaryProviderImpl;
import impl.TertiaryProviderImpl;

import util.ProviderUtils;

/**
 * 提供器注册表，统一管理提供器获取
 */
public final class ProviderRegistry {

    /**
     * Static fields are set in declaration order during class initialization. An exception thrown
     * by any init call surfaces as ExceptionInInitializerError and leaves the class unusable.
     */
    public static final Provider primaryProvider =
            ProviderUtils.initPrimaryProvider(new PrimaryProviderFactory());


    public static final Provider secondaryProvider =
            ProviderUtils.initSecondaryProvider(new SecondaryProviderFactory());

    public static final Provider tertiaryProvider =
            ProviderUtils.initTertiaryProvider(new TertiaryProviderFactory());

    // 默认提供器
    public static final Provider defaultProvider =
            ProviderFactory.getInstance();


    // 降级提供器
    public static final Provider fallbackProvider =
            ProviderUtils.initFallbackProvider(new FallbackProviderFactory());

    /**
     * Callers get the result of wrapTertiaryProvider each time rather than the bare field.
     */
    public static Provider getTertiaryProvider() {
        return ProviderUtils.wrapTertiaryProvider(tertiaryProvider);
    }


    // 内部工厂类
    public static final class PrimaryProviderFactory implements ThrowingSupplier<Provider> {
        @Override
        public Provider get() {
            return PrimaryHolder.instance;
        }
    }

    public static final class SecondaryProviderFactory implements ThrowingSupplier<Provider> {
        @Override
        public Provider get() {
            return SecondaryHolder.instance;
        }
    }

    public static final class TertiaryProviderFactory implements ThrowingSupplier<Provider> {
        @Override
        public Provider get() {
            return TertiaryHolder.instance;
        }
    }

    public static final class FallbackProviderFactory implements ThrowingSupplier<Provider> {
        @Override
        public Provider get() {
            return FallbackHolder.instance;
        }
    }

    /**
     * Each holder creates its instance only when a factory's get first touches it, and the JVM
     * makes that creation happen once.
     */
    public static final class PrimaryHolder {
        public static final Provider instance = new PrimaryProviderImpl();
    }

    public static final class SecondaryHolder {
        public static final Provider instance = new SecondaryProviderImpl();
    }

    public static final class TertiaryHolder {
        public static final Provider instance = new TertiaryProviderImpl();
    }

    public static final class FallbackHolder {
        public static final Provider instance = new FallbackProviderImpl();
    }
}
