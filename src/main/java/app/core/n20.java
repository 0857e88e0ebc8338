/*
 * Declares two no-argument methods: a() returning Object, b() returning bs0.
 */
package app.core;

public interface n20 {
    Object a();

    bs0 b();
}
