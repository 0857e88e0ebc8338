/*
 * Extends SequenceableLoaderCallback with a setter that accepts a MediaPeriod observer.
 */
package app.core;

public interface ObservableSource extends SequenceableLoaderCallback {

    void setObserver(MediaPeriod mediaPeriod);
}
