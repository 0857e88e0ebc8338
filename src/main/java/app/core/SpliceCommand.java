/*
 * Base for splice commands whose toString reports the concrete subclass's simple name.
 */
package app.core;

public abstract class SpliceCommand implements MetadataProvider {
  @Override
  public String toString() {
    return "SCTE-35 splice command: type=" + this.getClass().getSimpleName();
  }
}
