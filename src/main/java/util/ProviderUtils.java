/*
 * All four init methods pass their registry factory to one shared routine, which treats a null
 * result the same as a thrown failure. The wrap method applies only the null half of that rule to
 * a provider that is already built.
 */
package util;

import app.inject.providers.ProviderRegistry;
import app.util.function.ThrowingSupplier;
import core.Provider;
import impl.ProviderFactory;

/**
 * Builds ProviderRegistry's providers; one whose factory fails is replaced by the default.
 */
public class ProviderUtils {

    /**
     * Catching Throwable rather than Exception means errors raised while building a provider also
     * end in ProviderFactory's instance.
     */
    private static Provider create(ThrowingSupplier<Provider> factory) {
        try {
            Provider provider = factory.get();
            return provider != null ? provider : ProviderFactory.getInstance();
        } catch (Throwable e) {
            return ProviderFactory.getInstance();
        }
    }

    /**
     * Each registry factory type is accepted by create as a ThrowingSupplier of Provider, so all
     * four share one fallback rule.
     */
    public static Provider initPrimaryProvider(ProviderRegistry.PrimaryProviderFactory factory) {
        return create(factory);
    }

    public static Provider initSecondaryProvider(ProviderRegistry.SecondaryProviderFactory factory) {
        return create(factory);
    }

    public static Provider initTertiaryProvider(ProviderRegistry.TertiaryProviderFactory factory) {
        return create(factory);
    }

    public static Provider initFallbackProvider(ProviderRegistry.FallbackProviderFactory factory) {
        return create(factory);
    }

    /**
     * No factory runs here, so there is no failure to catch, only a null to replace.
     */
    public static Provider wrapTertiaryProvider(Provider provider) {
        return provider != null ? provider : ProviderFactory.getInstance();
    }
}
