/*
 * Turns attachment upload and delete calls into enqueued asynchronous requests on the upload
 * service, with each outcome adapted to the caller's ZendeskCallback. It holds only the service
 * given at construction.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.request.UploadResponseWrapper;
import com.zendesk.sdk.network.UploadService;
import com.zendesk.service.RetrofitZendeskCallbackAdapter;
import com.zendesk.service.ZendeskCallback;

import java.io.File;

import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * Wraps the attachment calls of the upload service.
 */
class AttachmentProvider {

    private final UploadService uploadService;

    public AttachmentProvider(final UploadService uploadService) {
        this.uploadService = uploadService;
    }

    void deleteAttachment(final String header,
                          final String attachmentToken,
                          ZendeskCallback<Void> callback) {
        uploadService.deleteAttachment(header, attachmentToken)
                .enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }

    void uploadAttachment(final String header,
                          final String filename,
                          File uploadFile,
                          String mediaType,
                          ZendeskCallback<UploadResponseWrapper> callback) {
        // The request body is the whole file, labelled with the media type that OkHttp parses from
        // the given string; header and filename pass through unchanged.
        uploadService.uploadAttachment(header, filename, RequestBody.create(MediaType.parse(mediaType), uploadFile))
                .enqueue(new RetrofitZendeskCallbackAdapter<>(callback));
    }


}
