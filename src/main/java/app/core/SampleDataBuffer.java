/*
 * Adds one long field, timeUs2, to xf and passes its int argument straight to xf.
 */
package app.core;

import app.core.xf;

public class SampleDataBuffer extends xf {
    public long timeUs2;

    public SampleDataBuffer(int i) {
        super(i);
    }
}
