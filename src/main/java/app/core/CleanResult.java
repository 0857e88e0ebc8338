// What a memory clean-up did: MiB freed (-1 when nothing could be tried), apps stopped, and the
// free and total memory in MiB afterwards.
package app.core;

public final class CleanResult {
    public final int freedMb;
    public final int killed;
    public final int freeMb;
    public final int totalMb;

    public CleanResult(int freedMb, int killed, int freeMb, int totalMb) {
        this.freedMb = freedMb;
        this.killed = killed;
        this.freeMb = freeMb;
        this.totalMb = totalMb;
    }
}
