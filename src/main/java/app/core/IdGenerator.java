// Hands out track ids in steps of increment from firstId, each with a string id "program/number" (or just the number).
package app.core;

public final class IdGenerator {
    private static final int ID_UNSET = Integer.MIN_VALUE;

    private final String prefix;
    private final int firstId;
    private final int increment;
    public int currentId;
    public String id;

    public IdGenerator(int firstId, int increment) {
        this("", firstId, increment);
    }

    public IdGenerator(int programNumber, int firstId, int increment) {
        this(programNumber + "/", firstId, increment);
    }

    private IdGenerator(String prefix, int firstId, int increment) {
        this.prefix = prefix;
        this.firstId = firstId;
        this.increment = increment;
        this.currentId = ID_UNSET;
        this.id = "";
    }

    /** Moves to the next id: firstId the first time, then increment further each time. */
    public void generateNewId2() {
        this.currentId = this.currentId == ID_UNSET ? this.firstId : this.currentId + this.increment;
        this.id = this.prefix + this.currentId;
    }

    /** Fails when no id has been generated yet. */
    public void checkIdGenerated() {
        if (this.currentId == ID_UNSET) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
