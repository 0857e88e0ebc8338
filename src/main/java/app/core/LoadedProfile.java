// Memory status of the device: available and total RAM in MiB and the used share in percent.
package app.core;

public final class LoadedProfile {
    public final int availMb;
    public final int totalMb;
    public final int usedPercent;

    public LoadedProfile(int availMb, int totalMb, int usedPercent) {
        this.availMb = availMb;
        this.totalMb = totalMb;
        this.usedPercent = usedPercent;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoadedProfile)) {
            return false;
        }
        LoadedProfile that = (LoadedProfile) other;
        return this.availMb == that.availMb && this.totalMb == that.totalMb && this.usedPercent == that.usedPercent;
    }

    @Override
    public int hashCode() {
        return (this.availMb * 31 + this.totalMb) * 31 + this.usedPercent;
    }
}
