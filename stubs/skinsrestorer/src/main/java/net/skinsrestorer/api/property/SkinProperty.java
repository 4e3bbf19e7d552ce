// Stand-in for SkinsRestorer's SkinProperty: a textures value and its signature.
package net.skinsrestorer.api.property;

/**
 * Immutable value-and-signature pair, created only through the static of factory.
 */
public final class SkinProperty {
    private final String value;
    private final String signature;

    private SkinProperty(String value, String signature) {
        this.value = value;
        this.signature = signature;
    }

    public static SkinProperty of(String value, String signature) {
        return new SkinProperty(value, signature);
    }

    public String getValue() {
        return value;
    }

    public String getSignature() {
        return signature;
    }
}
