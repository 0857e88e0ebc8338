// TODO
package app.core;

public final class RowGroups extends ItemList {
}
