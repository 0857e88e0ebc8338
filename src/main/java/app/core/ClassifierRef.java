/*
 * Marks a stand-in for a class reference (KotlinReflectionStub, ClassReference), which wraps a
 * Class and compares by it.
 */
package app.core;

public interface ClassifierRef {
}
