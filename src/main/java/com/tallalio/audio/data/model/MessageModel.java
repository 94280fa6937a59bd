/*
 * Plain holder of public text fields and a cancelable flag, with no logic.
 */
package com.tallalio.audio.data.model;

public class MessageModel {
    public String message;
    public String id;
    public boolean cancelable;
    public String redirectUri;
    public String language;
    public String versionId;

}
