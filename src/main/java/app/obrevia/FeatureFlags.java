package app.obrevia;

public class FeatureFlags {
    /**
     * Public static with no setter; any class may write it directly.
     */
    public static boolean enabled;

    /**
     * Returns whether feature flags are enabled.
     *
     * @return true if feature flags are enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }
}
