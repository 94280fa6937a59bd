/*
 * Holds a success flag and a result string; the no-argument constructor leaves them false and
 * null.
 */
package com.tallalio.audio.generic.model;

public class ParseResult {

    public boolean success;
    public String result;

    public ParseResult (){ }

    public ParseResult(boolean _success, String _result) {
        success = _success;
        result = _result;
    }

}
