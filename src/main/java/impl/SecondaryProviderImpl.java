package impl;

import core.Provider;

/**
 * The secondary provider of ProviderRegistry.
 */
public class SecondaryProviderImpl implements Provider {
}
