/*
 * Names the four native ad sources a banner slot can be filled from, as kept in AdTypeRegistry.
 */
package unnamed;

/**
 * The ad network that filled a banner.
 */
public enum AdType {
    MOPUB_NATIVE, FAN_NATIVE, ADMOB_NATIVE, MOBVISTA_NATIVE
}
