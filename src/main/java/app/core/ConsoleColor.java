/* The six colours of the console home's tiles and backgrounds (ConsoleTiles keys its drawables by them). */
package app.core;

public enum ConsoleColor {
    RUBY,
    AMBER,
    VIOLET,
    ICE,
    JADE,
    COBALT
}
