// Stands in for the platform's configuration API: configuration text that cannot be read.
package com.cyvonor.configuration.factory;

public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}
