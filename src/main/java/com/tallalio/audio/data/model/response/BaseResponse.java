/*
 * Base type for server responses, holding only a numeric status code.
 */
package com.tallalio.audio.data.model.response;

public class BaseResponse {
    public int code;
}
