/*
 * Response that carries an error status code, optionally set at construction.
 */
package com.tallalio.audio.data.model.response;

public class ErrorResponse extends BaseResponse {

    public ErrorResponse() {}

    public ErrorResponse(int code) {
        this.code = code;
    }
}
