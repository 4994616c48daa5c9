package core;

/**
 * An implementation held by app.inject.providers.ProviderRegistry.
 */
public interface Provider {
}
