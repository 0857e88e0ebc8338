/*
 * Builds a fresh, ordered array of StreamExtractor instances for each request, chosen by integer type codes. extractorsFor
 * first takes hints from the first Content-Type header value and from the URI and adds the
 * matching types. It then adds every remaining type in typeOrder, so each type appears at most
 * once and hinted types come first. The fields output, seekEnabled, sourceFlag and positionMapper
 * are read while some instances are built. onBind replaces output under the same lock that guards
 * extractorsFor and createExtractors.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public final class ExtractorFactory2 implements ExtractorHost {
    // Extractor types in the order they are tried after the hinted ones.
    public static final int[] typeOrder;
    public static final ExtensionLoader primaryDetector;
    public static final ExtensionLoader secondaryDetector;
    public DialogFactory output = new DialogFactory((byte) 20);
    public boolean seekEnabled;
    public ImmutableArrayList positionMapper;
    public boolean sourceFlag;

    static {
        // Twenty-one codes from 0 to 21, with 13 left out. addExtractor has no case 13 either, so
        // a hint of 13 adds nothing.
        int[] typeArray = new int[21];
        typeArray[0] = 5;
        typeArray[1] = 4;
        typeArray[2] = 12;
        typeArray[3] = 8;
        typeArray[4] = 3;
        typeArray[5] = 10;
        typeArray[6] = 9;
        typeArray[7] = 11;
        typeArray[8] = 6;
        typeArray[9] = 2;
        typeArray[10] = 0;
        typeArray[11] = 1;
        typeArray[12] = 7;
        typeArray[13] = 16;
        typeArray[14] = 15;
        typeArray[15] = 14;
        typeArray[16] = 17;
        typeArray[17] = 18;
        typeArray[18] = 19;
        typeArray[19] = 20;
        typeArray[20] = 21;
        typeOrder = typeArray;
        // Both detectors are built once per class and shared by every instance: the FLAC extension
        // (kind 1) and the MIDI extension (kind 2) of ExtractorFactory.
        ExtensionLoader containerProvider = new ExtensionLoader(new ExtractorFactory((byte) 1));
        primaryDetector = containerProvider;
        ExtensionLoader secondaryProvider = new ExtensionLoader(new ExtractorFactory((byte) 2));
        secondaryDetector = secondaryProvider;
    }

    @Override
    public final void onStart() {
        synchronized (this) {
        }
    }

    @Override
    public final void onBind(DialogFactory output) {
        synchronized (this) {
            this.output = output;
        }
    }

    /**
     * Appends the instances for one type code to extractors. A code without a case adds nothing.
     */
    public final void addExtractor(int type, ArrayList extractors) {
        switch (type) {
            case 0:
                extractors.add(new Ac3Extractor());
                return;
            case 1:
                extractors.add(new Ac4Extractor());
                return;
            case 2:
                extractors.add(new AdtsExtractor(0));
                return;
            case 3:
                extractors.add(new AmrExtractor());
                return;
            case 4: {
                Object[] args = new Object[]{0};
                // If primaryDetector.getExtractor returns null, FlacExtractor is added instead, so type 4 always yields
                // exactly one entry.
                StreamExtractor extractor = primaryDetector.getExtractor(args);
                if (extractor != null) {
                    extractors.add(extractor);
                    return;
                } else {
                    extractors.add(new FlacExtractor());
                    return;
                }
            }
            case 5:
                extractors.add(new FlvExtractor());
                return;
            case 6:
                extractors.add(new FlaggedExtractor(this.output, 0));
                return;
            case 7:
                extractors.add(new Mp3Extractor(0));
                return;
            case 8:
                // Type 8 is the only code that adds two instances, and both share the current
                // output.
                extractors.add(new ContainerExtractor(this.output, 704));
                extractors.add(new ContainerExtractor(this.output, 160));
                return;
            case 9:
                extractors.add(new OggExtractor());
                return;
            case 10:
                extractors.add(new PsExtractor());
                return;
            case 11:
                // positionMapper is set to ImmutableArrayList.EMPTY on first use and then kept, so later calls reuse
                // the same value.
                if (this.positionMapper == null) {
                    this.positionMapper = ImmutableArrayList.EMPTY;
                }
                extractors.add(new TsState(1, 0, this.output, new TimestampAdjuster(0L), new StreamReaderFactory(0, this.positionMapper)));
                return;
            case 12:
                extractors.add(new WavExtractor());
                return;
            case 14:
                extractors.add(new StillImageExtractor(this.seekEnabled ? 1 : 0, (byte) 1));
                return;
            case 15: {
                // Unlike type 4, there is no fallback here: a null from secondaryDetector.getExtractor adds
                // nothing.
                StreamExtractor extractor = secondaryDetector.getExtractor();
                if (extractor != null) {
                    extractors.add(extractor);
                    return;
                }
                return;
            }
            case 16:
                extractors.add(new AviExtractor(0, this.output));
                return;
            case 17:
                extractors.add(new ImageExtractor((byte) 1));
                return;
            case 18:
                extractors.add(new AvifWebpExtractor((byte) 1));
                return;
            case 19:
                extractors.add(new ImageExtractor((byte) 0));
                return;
            case 20:
                extractors.add(new StillImageExtractor(this.sourceFlag ? 1 : 0, (byte) 0));
                return;
            case 21:
                extractors.add(new AvifWebpExtractor((byte) 0));
                return;
        }
    }

    @Override
    public final synchronized StreamExtractor[] createExtractors() {
        // With no URI and no headers there are no hints, so the result follows typeOrder exactly.
        return this.extractorsFor(Uri.EMPTY, new HashMap());
    }

    @Override
    public final synchronized StreamExtractor[] extractorsFor(Uri uri, Map map) {
        int[] order = ExtractorFactory2.typeOrder;
        // 21 is only the starting capacity. Type 8 adds two entries and type 15 may add none, so
        // the final size can differ.
        ArrayList extractors = new ArrayList<StreamExtractor>(21);
        // The Content-Type header and the URI give hints that are tried first.
        List contentTypes = (List) map.get("Content-Type");
        // Only the first Content-Type value is used; a missing or empty list passes null to FileTypes.inferFromMimeType.
        // A result of -1 means there is no hint.
        int contentType = FileTypes.inferFromMimeType(contentTypes != null && !contentTypes.isEmpty() ? (String) contentTypes.get(0) : null);
        if (contentType != -1) {
            this.addExtractor(contentType, extractors);
        }
        int uriType = FileTypes.inferFromUri(uri);
        // A URI hint equal to the header hint is skipped so that type is not added twice.
        if (uriType != -1 && uriType != contentType) {
            this.addExtractor(uriType, extractors);
        }
        for (int index = 0; index < 21; ++index) {
            int type = order[index];
            // Example: header hint 8 and URI hint 5 give types 8 then 5 first. The loop then adds
            // 4, 12, 3 and the rest of typeOrder, skipping 8 and 5.
            if (type != contentType && type != uriType) {
                this.addExtractor(type, extractors);
            }
        }
        StreamExtractor[] result = (StreamExtractor[]) extractors.toArray(new StreamExtractor[0]);
        return result;
    }

    @Override
    public final void onEnd() {
        synchronized (this) {
        }
    }
}
