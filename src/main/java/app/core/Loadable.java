// One item of a playlist as a concatenated timeline sees it: its timeline and its uid.
package app.core;

public interface Loadable {
    Timeline getSource();

    Object getValue();
}
