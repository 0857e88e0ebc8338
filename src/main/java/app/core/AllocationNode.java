// A link of a SampleDataQueue's chain: the absolute byte range [startPosition, endPosition) of the
// queue's data it covers, the Allocation holding those bytes once written, and the next link.
package app.core;

public final class AllocationNode {
    public final long startPosition;
    public final long endPosition;
    public Object allocation;
    public Object next;

    public AllocationNode(int allocationLength, long startPosition) {
        this.startPosition = startPosition;
        this.endPosition = startPosition + allocationLength;
    }
}
