/*
 * Base of the list adapters (BaseAdapter).
 */
package app.core;

public abstract class AdapterBase {
}
