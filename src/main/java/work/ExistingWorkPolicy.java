package work;

public enum ExistingWorkPolicy {
    /** Unfinished work under the same name is kept and the new work is dropped. */
    KEEP
}
