/*
 * Stateless class whose single shared instance is exposed through INSTANCE.
 */
package app.core;

public final class DefaultHolder {

  public static final DefaultHolder INSTANCE = new DefaultHolder();
}
