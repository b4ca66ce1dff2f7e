package component.thread.constants;

/**
 * Where a step runs: CPU, IO and newThread are limited per type by the AccessStrategy, MainThread
 * runs on the main looper.
 */
public enum ThreadType {
    CPU, IO, newThread, MainThread
}
