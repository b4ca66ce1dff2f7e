package service.push.common;

/**
 * Process-wide push settings.
 */
public class ModelConfig {

    /**
     * Debug state of the push module, set by MagiHandsManager.init.
     */
    public static boolean IS_DEBUG = false;
}
