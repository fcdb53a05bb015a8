package app.resources;

/**
 * Resource ids used by the app.
 */
public final class ResourceIds {
    /**
     * Compile-time constants, so callers inline the value; changing one requires recompiling every
     * user.
     */
    public static final int RESOURCE_ID_A = 2131034128;
    public static final int RESOURCE_ID_B = 2131034130;
}
