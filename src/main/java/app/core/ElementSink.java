/*
 * Callback that receives either a single element or a source, route and target together.
 */
package app.core;

public interface ElementSink {
    void accept(Element element);

    void accept(Source source, Route route, Target target);
}
