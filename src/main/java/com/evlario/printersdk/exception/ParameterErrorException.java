/*
 * A checked exception that carries only a message about a bad parameter.
 */
package com.evlario.printersdk.exception;

public class ParameterErrorException extends Exception {
    public ParameterErrorException(String message) {
        super(message);
    }
}
