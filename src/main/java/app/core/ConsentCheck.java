/*
 * A deferred piece of work that yields a value (a yes/no decision, a button's action, a change
 * notice); the same contract as ValueProvider, under the name its users give it.
 */
package app.core;

public interface ConsentCheck extends ValueProvider {
}
