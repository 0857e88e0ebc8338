/*
 * Abstract adapter that adds nothing to AdapterBase.
 */
package app.core;

public abstract class BaseAdapter extends AdapterBase {
}
