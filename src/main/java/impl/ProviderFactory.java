/*
 * Keeps a single ProviderFactory, built when the class loads, and getInstance hands that same
 * object out typed as Provider.
 */
package impl;

import core.Provider;

/**
 * The default provider of ProviderRegistry.
 */
public class ProviderFactory implements Provider {

    private static final ProviderFactory INSTANCE = new ProviderFactory();

    public static Provider getInstance() {
        return INSTANCE;
    }
}
