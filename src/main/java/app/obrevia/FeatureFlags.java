package app.obrevia;

public class FeatureFlags {
    /**
     * A US Cellular (sales code USC) build.
     */
    public static final boolean IS_USC_USA = "USC".equals(NetworkApiUtil.getSalesCode());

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
