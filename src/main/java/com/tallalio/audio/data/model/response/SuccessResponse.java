/*
 * Success response type that adds nothing beyond the inherited status code.
 */
package com.tallalio.audio.data.model.response;

public class SuccessResponse extends BaseResponse {
}
