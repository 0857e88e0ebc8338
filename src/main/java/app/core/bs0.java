// What an n20 gives from b(); nothing in the code implements n20 or reads a bs0's members.
package app.core;

public interface bs0 {
}
