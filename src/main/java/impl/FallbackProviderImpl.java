package impl;

import core.Provider;

/**
 * The fallback provider of ProviderRegistry.
 */
public class FallbackProviderImpl implements Provider {
}
