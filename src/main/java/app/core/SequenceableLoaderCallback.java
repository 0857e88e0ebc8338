// Told by a loading period when it wants to be asked to load more (continueLoading).
package app.core;

public interface SequenceableLoaderCallback {
    void onContinueLoadingRequested(PlaybackControl source);
}
