/*
 * Checks that HttpRequestMatcherRuleInput answers a request through the predicate it was built
 * with, and that it accepts a request wrapper class but not String.
 */
package io.toro.martini.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.junit.jupiter.api.Test;

class HttpRequestMatcherRuleInputTest {

    /**
     * A dynamic proxy gives a bare request: getMethod returns the given method and every other
     * call returns null, which is all a method-only matcher reads.
     */
    private static HttpServletRequest request(String method) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, m, args) -> "getMethod".equals(m.getName()) ? method : null);
    }

    @Test
    void evaluatesRequestsThroughItsMatcherAndSupportsOnlyRequests() {
        HttpRequestMatcherRuleInput input = new HttpRequestMatcherRuleInput(r -> "POST".equals(r.getMethod()));

        assertTrue(input.evaluate(request("POST")));
        assertFalse(input.evaluate(request("GET")));
        // HttpServletRequestWrapper implements HttpServletRequest, so it counts as supported.
        assertTrue(input.supported(HttpServletRequestWrapper.class));
        assertFalse(input.supported(String.class));
    }
}
