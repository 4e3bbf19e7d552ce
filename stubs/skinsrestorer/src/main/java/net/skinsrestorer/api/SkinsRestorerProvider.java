// Stand-in for SkinsRestorer's API provider: the running stand-in, once it is enabled.
package net.skinsrestorer.api;

public final class SkinsRestorerProvider {
    private static SkinsRestorer api;

    private SkinsRestorerProvider() {
    }

    public static SkinsRestorer get() {
        if (api == null) {
            throw new IllegalStateException("SkinsRestorer is not enabled");
        }
        return api;
    }

    public static void setApi(SkinsRestorer api) {
        SkinsRestorerProvider.api = api;
    }
}
