/*
 * Single-method function type; equals is redeclared to accept a null argument.
 */
package app.core;

import javax.annotation.CheckForNull;

public interface CheckedFunction {
  Object apply(Object obj);

  @Override
  boolean equals(@CheckForNull Object obj);
}
