// (being written by helper mp)
package app.core;

public class PlayerEngine {
}
