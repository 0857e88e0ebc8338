/*
 * Three markers telling whether a coroutine call suspended, resumed or is still undecided.
 */
package app.core;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    CoroutineState() {
    }
}
