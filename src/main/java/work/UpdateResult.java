/*
 * Outcome of an update; NOT_APPLIED is its only constant.
 */
package work;

public enum UpdateResult {
    NOT_APPLIED
}
