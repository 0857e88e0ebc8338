/*
 * Base of the function objects that stand for a named method: its arity, the object it is bound
 * to (if any), the class that declares it, its name and its signature, for toString and equality.
 */
package app.core;

public abstract class FunctionRef {
    public final int arity;
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;

    protected FunctionRef(int arity, Object receiver, Class owner, String name, String signature) {
        this.arity = arity;
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
    }

    protected FunctionRef(int arity, Class owner, String name, String signature) {
        this(arity, null, owner, name, signature);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        FunctionRef ref = (FunctionRef) other;
        return arity == ref.arity && java.util.Objects.equals(receiver, ref.receiver) && owner == ref.owner
                && name.equals(ref.name) && signature.equals(ref.signature);
    }

    @Override
    public int hashCode() {
        return (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
    }

    @Override
    public String toString() {
        return "function " + name + " (Kotlin reflection is not available)";
    }
}
