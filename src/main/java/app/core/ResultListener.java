/* Receives one result: the shelf home's tab switch (ShelfItemUpdater) gets the chosen tab's index. */
package app.core;

public interface ResultListener {
    Object onResult(Object result);
}
