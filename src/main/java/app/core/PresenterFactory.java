/*
 * Declares one method that produces a new Presenter when asked.
 */
package app.core;

public interface PresenterFactory {
    Presenter createPresenter();
}
