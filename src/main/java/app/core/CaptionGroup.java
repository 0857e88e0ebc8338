// One group of caption cues the caption reader hands on: its text content (CaptionFilter drops empty groups when the reader's flag 2048 asks).
package app.core;

public final class CaptionGroup {
    public final String content;

    public CaptionGroup(String content) {
        this.content = content;
    }
}
