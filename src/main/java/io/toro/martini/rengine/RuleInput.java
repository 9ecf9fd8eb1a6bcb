package io.toro.martini.rengine;

/**
 * A condition of a rule, evaluated against one input value.
 */
public interface RuleInput<T> {

    boolean evaluate(T value);

    /**
     * Whether inputs of this class can be evaluated.
     */
    boolean supported(Class<?> inputClass);

}
