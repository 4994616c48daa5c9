package impl;

import core.Provider;

/**
 * The primary provider of ProviderRegistry.
 */
public class PrimaryProviderImpl implements Provider {
}
