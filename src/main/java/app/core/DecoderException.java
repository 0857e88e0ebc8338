package app.core;

public final class DecoderException extends Exception {

    public DecoderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
