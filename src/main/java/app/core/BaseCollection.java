/*
 * Abstract Collection base that holds a CollectionView in backing, which Java serialization skips.
 */
package app.core;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class BaseCollection extends AbstractCollection implements Collection {
    public transient CollectionView backing;
}
