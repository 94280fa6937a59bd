package com.tallalio.audio.generic.helper;

import android.content.Context;

import com.tallalio.audio.data.constants.SubDomainTypes;
import com.tallalio.audio.data.model.SongModel;
import com.tallalio.audio.data.model.response.callback.ResponseCallback;
import com.tallalio.audio.data.repository.ApiRepository;
import com.tallalio.audio.generic.model.ParseResult;

import okhttp3.Request;

/**
 * Asks the download server for the stream link of a song; the answer arrives as a ParseResult
 * whose result is the link.
 */
public class Extractor {

    public static void Extract(Context context, SongModel song, ResponseCallback<ParseResult> callback) {
        ApiRepository repository = ApiRepository.getInstance();
        repository.executeRequest(new Request.Builder()
                .url(repository.path(SubDomainTypes.DOWNLOAD, String.format("link/%s/", song.id))),
                callback, ParseResult.class);
    }
}
