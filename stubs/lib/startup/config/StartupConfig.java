// Replacement for lib.startup.config (not served here): only what this app uses.
package lib.startup.config;

/** Holds the startup flag the app sets. */
public final class StartupConfig {

    private static boolean enabled;

    private StartupConfig() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
