/*
 * Implements two interfaces: apply unwraps a ValueHolder to its value, and createExtractors picks
 * an extractor set based on kind. The constructor always sets kind to 1, so createExtractors
 * returns a single FlvExtractor (kind 2 would give a single-program TsState).
 */
package app.core;

public final class Logger2 implements CheckedFunction, ExtractorHost {
    public final byte kind;

    public Logger2() {
        this.kind = (byte) 1;
    }

    /**
     * Throws IllegalStateException with no message.
     */
    public static void throwUnsupported() {
        throw new IllegalStateException();
    }

    public static void throwIllegalState(String str) {
        throw new IllegalStateException(str);
    }

    @Override
    public Object apply(Object obj) {
        return ((ValueHolder) obj).value;
    }

    @Override
    public StreamExtractor[] createExtractors() {
        switch (this.kind) {
            case 2:
                StreamExtractor[] extractors = new StreamExtractor[1];
                extractors[0] = new TsState(1, 1, MediaResolver.DEFAULT_KEY, new TimestampAdjuster(0L), new StreamReaderFactory(0, ImmutableArrayList.EMPTY));
                return extractors;
            default:
                return new StreamExtractor[]{new FlvExtractor()};
        }
    }
}
