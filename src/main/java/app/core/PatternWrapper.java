/*
 * Wraps one compiled java.util.regex Pattern and exposes search, full match, replace-all,
 * callback-based replace and split over it. The constructor fixes the pattern and flags. Every
 * method makes a fresh Matcher, so no match state is kept between calls.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternWrapper implements Serializable {
    public final Pattern pattern;

    public PatternWrapper(String regex) {
        Pattern compiled = Pattern.compile(regex);
        this.pattern = compiled;
    }

    /**
     * ORs the value of each RegexOption into the flags. It then compiles a fixed pattern that
     * lazily matches a script or style opening tag up to its matching closing tag, so two script
     * blocks match separately. Unless the options include DOTALL, a block that spans lines does
     * not match.
     */
    public PatternWrapper(Set options) {
        int flags = 0;

        for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
            flags |= ((RegexOption) iterator.next()).value;
        }

        // case-insensitive matching also folds Unicode case
        Pattern compiled = Pattern.compile("<(script|style)[^>]*>.*?</\\1>",
                (flags & Pattern.CASE_INSENSITIVE) != 0 ? flags | Pattern.UNICODE_CASE : flags);
        this.pattern = compiled;
    }

    /**
     * Always compiles with case-insensitive, Unicode-aware matching.
     */
    public PatternWrapper(int option, String regex) {
        Pattern compiled = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        this.pattern = compiled;
    }

    public final boolean containsMatch(String text) {
        Matcher matcher = this.pattern.matcher(text);
        return matcher.find();
    }

    public final boolean matchesAll(CharSequence input) {
        return this.pattern.matcher(input).matches();
    }

    public final String replaceMatches(CharSequence input, String replacement) {
        String result = this.pattern.matcher(input).replaceAll(replacement);
        return result;
    }

    /**
     * Builds the result by copying the text between matches and the callback's output for each
     * match. Example: the pattern \d on "a1b2" with a callback returning "#". The first match
     * copies "a" and "#" and the search resumes at 2. The second copies "b" and "#", matchEnd
     * reaches 4, and the result is "a#b#".
     */
    public final String replaceWith(String input, ResultCallback2 replacement) {
        Matcher matcher = this.pattern.matcher(input);
        MatcherResult nextMatch;
        if (!matcher.find(0)) {
            nextMatch = null;
        } else {
            nextMatch = new MatcherResult(matcher, input);
        }

        if (nextMatch == null) {
            return input.toString();
        } else {
            int length = input.length();
            StringBuilder sb = new StringBuilder(length);
            int matchEnd = 0;

            do {
                Matcher current = nextMatch.matcher;
                sb.append(input, matchEnd, MathUtils2.rangeOf(current.start(), current.end()).start);
                sb.append((CharSequence) replacement.apply(nextMatch));
                matchEnd = MathUtils2.rangeOf(current.start(), current.end()).endInclusive + 1;
                CharSequence text = nextMatch.input;
                int emptyStep = 0;
                // An empty match moves the next search one character further, so the loop cannot
                // keep finding the same empty match.
                if (current.end() == current.start()) {
                    emptyStep = 1;
                }

                int nextStart = current.end() + emptyStep;
                if (nextStart <= text.length()) {
                    Matcher nextMatcher = current.pattern().matcher(text);
                    nextMatch = !nextMatcher.find(nextStart) ? null : new MatcherResult(nextMatcher, text);
                } else {
                    nextMatch = null;
                }
            } while (matchEnd < length && nextMatch != null);

            // Copies whatever follows the last match.
            if (matchEnd < length) {
                sb.append(input, matchEnd, length);
            }

            return sb.toString();
        }
    }

    /**
     * Keeps empty pieces, including a trailing one: "a,b," split on "," gives ["a", "b", ""],
     * unlike String.split. With no match, the whole input comes back as a single element.
     */
    public final List split(String input) {
        Matcher matcher = this.pattern.matcher(input);
        if (matcher.find()) {
            int last = 0;
            ArrayList parts = new ArrayList(10);

            do {
                parts.add(input.subSequence(last, matcher.start()).toString());
                last = matcher.end();
            } while (matcher.find());

            parts.add(input.subSequence(last, input.length()).toString());
            return parts;
        } else {
            return MathUtils2.singletonList(input.toString());
        }
    }

    @Override
    public String toString() {
        String text = this.pattern.toString();
        return text;
    }
}
