package impl;

import core.Provider;

/**
 * The tertiary provider of ProviderRegistry.
 */
public class TertiaryProviderImpl implements Provider {
}
