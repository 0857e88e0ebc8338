/*
 * Declares one method that produces a new DataSource when asked.
 */
package app.core;

public interface PresenterFactory {
    DataSource createPresenter();
}
