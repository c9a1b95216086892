/*
 * Holds two int constants that callers inline at compile time.
 */
package app.resources;

public final class ResourceIds {
  public static final int firstId = 0x7f0a0858;
  /**
   * One greater than firstId.
   */
  public static final int secondId = 0x7f0a0859;
}
