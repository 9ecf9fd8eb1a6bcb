/*
 * Adapts a predicate over servlet requests to the rule engine's RuleInput, so a rule matches a
 * request exactly when the predicate accepts it.
 */
package io.toro.martini.monitor;

import io.toro.martini.rengine.RuleInput;

import java.util.Objects;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

public final class HttpRequestMatcherRuleInput implements RuleInput<HttpServletRequest> {

    private final Predicate<HttpServletRequest> requestMatcher;

    public HttpRequestMatcherRuleInput(final Predicate<HttpServletRequest> requestMatcher) {
        this.requestMatcher = Objects.requireNonNull(requestMatcher, "requestMatcher is null");
    }

    @Override
    public boolean evaluate(final HttpServletRequest value) {
        return this.requestMatcher.test(value);
    }

    @Override
    public boolean supported(final Class<?> inputClass) {
        // Accepts HttpServletRequest itself and any subtype or implementing class.
        return HttpServletRequest.class.isAssignableFrom(inputClass);
    }
}
