// Base of the readers of one MPEG-TS elementary stream (the packets' payloads after the PES header).
package app.core;

public abstract class ElementaryStreamReader implements SessionListener {
}
