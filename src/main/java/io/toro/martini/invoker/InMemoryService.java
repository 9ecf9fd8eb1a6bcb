/*
 * Describes a service wholly from fields set through its setters and does no work: both execute
 * calls return the parameter map they were given, and the timed call ignores the duration.
 */
package io.toro.martini.invoker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class InMemoryService implements Service {

    private final String name;
    private Collection<Parameter> parameters;
    private Parameter returnType;
    private String description;
    private boolean supports = true;

    public InMemoryService(String name) {
        this.name = name;
        // The default return type has index -1, an empty name and type Object.
        this.returnType = Parameter.create(-1, "", Object.class);
        this.parameters = new ArrayList<>();
        // Null here, unlike the empty string of the Service default description.
        this.description = null;
    }

    public void setParameters(Collection<Parameter> parameters) {
        // The collection is stored, not copied, so later changes to it show through parameters().
        this.parameters = parameters;
    }

    public void setReturnType(Parameter returnType) {
        this.returnType = returnType;
    }

    public void setSupports(boolean supports) {
        this.supports = supports;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String description() {
        return description;
    }

    @Override
    public Collection<Parameter> parameters() {
        // A read-only view: callers cannot add or remove through it.
        return Collections.unmodifiableCollection(parameters);
    }

    @Override
    public Parameter returnType() {
        return returnType;
    }

    @Override
    public boolean supports(Map<String, Class> typeMap) {
        // The answer ignores the type map.
        return supports;
    }

    @Override
    public boolean isAdvanced() {
        return false;
    }

    @Override
    public Object execute(final Map<String, Object> params) {
        return params;
    }

    @Override
    public Object execute(Map<String, Object> params, Duration duration) {
        return params;
    }

}
