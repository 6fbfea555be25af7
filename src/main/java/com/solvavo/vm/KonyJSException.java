/*
 * Holds a script error's message, file, source line, line number and script stack in public
 * fields. toString formats the location as file:line: message, for example "app.js:12: x is not
 * defined".
 */
package com.solvavo.vm;

/**
 * Where a script error happened: the VM fills it for compile and run-time errors and hands it to
 * the compile callbacks and the error listener.
 */
public class KonyJSException extends Exception {
    public String message;
    public String fileName;
    public String sourceLine;
    public int lineNumber;
    public String stackTrack;

    public KonyJSException(String message, String fileName, String sourceLine, int lineNumber, String stackTrack) {
        // The message also goes to super, so getMessage returns the same text.
        super(message);
        this.message = message;
        this.fileName = fileName;
        this.sourceLine = sourceLine;
        this.lineNumber = lineNumber;
        this.stackTrack = stackTrack;
    }

    @Override
    public String toString() {
        return fileName + ":" + lineNumber + ": " + message;
    }
}
