/*
 * The consumed flag is set before returning, so every getFile after the first returns null, and
 * nothing resets it.
 */
package app.core;

import java.io.File;

/** Hands out the wrapped file only on the first call. */
public final class OneShotFile extends FileHolder {
  public boolean consumed;

  @Override
  public final File getFile() {
    if (this.consumed) {
      return null;
    }
    this.consumed = true;
    return this.file;
  }

  public OneShotFile(File file) {
    super(file);
  }
}
