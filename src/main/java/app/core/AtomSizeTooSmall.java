/*
 * A ParseResult describing an atom whose size is below its minimum header size. The three-argument
 * constructor sets mode 0, and toString then prints type (rendered by Util.typeToString), size and
 * minHeaderSize. The no-argument constructor sets mode 1, leaves the fields at zero and falls back
 * to Object.toString.
 */
package app.core;

public final class AtomSizeTooSmall implements ParseResult {
   public final byte mode;
   public int type;
   public long size;
   public int minHeaderSize;

   public AtomSizeTooSmall() {
      this.mode = (byte) 1;
   }

   public AtomSizeTooSmall(int type, int minHeaderSize, long size) {
      this.mode = (byte) 0;
      this.type = type;
      this.size = size;
      this.minHeaderSize = minHeaderSize;
   }

   @Override
   public String toString() {
      switch (this.mode) {
         case 0:
            return "AtomSizeTooSmall{type=" + Util.typeToString(this.type) + ", size=" + this.size + ", minHeaderSize=" + this.minHeaderSize + "}";
         default:
            return super.toString();
      }
   }
}
