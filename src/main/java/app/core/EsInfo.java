/*
 * What a transport stream's program map says of one elementary stream besides its type: the type
 * its descriptors give, the language and audio type, subtitle entries and the raw descriptors.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public final class EsInfo {
    public final int streamType;
    public final String language;
    public final int audioType;
    public final List subtitleInfos;
    public final byte[] descriptorBytes;

    public EsInfo(int streamType, String language, int audioType, List subtitleInfos, byte[] descriptorBytes) {
        this.streamType = streamType;
        this.language = language;
        this.audioType = audioType;
        this.subtitleInfos = subtitleInfos == null ? Collections.emptyList() : Collections.unmodifiableList(subtitleInfos);
        this.descriptorBytes = descriptorBytes;
    }
}
