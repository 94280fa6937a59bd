/*
 * Search key plus a page token; the token starts empty, which marks the first page.
 */
package com.tallalio.audio.data.model;

public class SearchPackModel {
    public String key;
    public String pageToken = "";

    public SearchPackModel(){}

    public SearchPackModel(String key){
        this.key = key;
    }

}
