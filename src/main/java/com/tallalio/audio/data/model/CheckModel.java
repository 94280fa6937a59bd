/*
 * Response type that adds a MessageModel, held in the field message, to what BaseResponse carries.
 */
package com.tallalio.audio.data.model;

import com.tallalio.audio.data.model.response.BaseResponse;

public class CheckModel extends BaseResponse {
    public MessageModel message;
}
