// Supplies the executor on which a stream period's loads run; a source given none has its periods
// make their own loading thread.
package app.core;

public interface TagProvider {
    ExecutorWrapper get();
}
