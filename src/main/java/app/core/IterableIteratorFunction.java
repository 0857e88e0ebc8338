/*
 * Wraps Iterable.iterator() as a one-argument function object. apply casts its argument to
 * Iterable and returns a new iterator from it.
 */
package app.core;

public final class IterableIteratorFunction extends FunctionRef implements ResultCallback2 {
   /**
    * The arguments give the FunctionReference base the referenced method's name and its JVM
    * signature.
    */
   public static final IterableIteratorFunction INSTANCE = new IterableIteratorFunction(1, Iterable.class, "iterator", "iterator()Ljava/util/Iterator;");

   public IterableIteratorFunction(int arity, Class owner, String name, String signature) {
      super(arity, owner, name, signature);
   }

   @Override
   public final Object invoke(Object value) {
      Iterable iterable = (Iterable)value;
      return iterable.iterator();
   }
}
