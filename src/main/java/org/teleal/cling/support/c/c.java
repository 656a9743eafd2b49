/*
 * Wraps an enum value, parsing text through the subclass's enumValueOf and printing the constant's
 * name.
 */
package org.teleal.cling.support.c;

import java.util.Map;

import org.teleal.cling.model.types.Datatype;
import org.teleal.cling.model.types.InvalidValueException;

public abstract class c<E extends Enum> extends b<E> {

    public c(E value) {
        super(value);
    }

    public c(Map.Entry<String, String>[] attributes) {
        super(attributes);
    }

    protected E valueOf(String s) throws InvalidValueException {
        return enumValueOf(s);
    }

    /**
     * Each subclass supplies this mapping, and valueOf returns its result unchanged.
     */
    protected abstract E enumValueOf(String s);

    /**
     * Final, so every subclass prints the plain constant name.
     */
    public final String toString() {
        return getValue().name();
    }

    protected Datatype getDatatype() {
        return null;
    }

}
