/*
 * Runs one of four host callbacks picked by mode: clear the text by passing an empty string, go
 * back, submit, or close; every call returns Unit.
 */
package app.core;

public final class ActionTask2 implements ValueProvider {
    public final byte mode;
    public final ReeloView host;

    public ActionTask2(ReeloView host, byte mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        switch (this.mode) {
            case 0:
                this.host.onTextChange.apply("");
                return Unit.INSTANCE;
            case 1:
                this.host.onBack.run();
                return Unit.INSTANCE;
            case 2:
                this.host.onSubmit.run();
                return Unit.INSTANCE;
            // Any mode other than 0 to 2 falls through to the close callback.
            default:
                this.host.onClose.run();
                return Unit.INSTANCE;
        }
    }
}
