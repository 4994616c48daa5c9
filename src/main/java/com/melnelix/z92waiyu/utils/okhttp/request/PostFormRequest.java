/*
 * Builds a POST whose body depends on the files list. With no files the params become a
 * URL-encoded FormBody; with one or more files they become a multipart form with the params first
 * and then one octet-stream part per file. When a callback is given, generateRequest wraps the
 * body in CountingRequestBody, which passes every write through and posts the running byte count
 * to the callback's inProgress via OkHttpUtils' main-thread poster. Builder gathers url, tag, id,
 * params and files, then returns a RequestCall with no extra headers.
 */
package com.melnelix.z92waiyu.utils.okhttp.request;

import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.utils.okhttp.callback.Callback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * POST of form fields: application/x-www-form-urlencoded, or multipart/form-data when a file is
 * added (each file is one part; the fields come first).
 */
public class PostFormRequest extends OkHttpRequest {

    /**
     * Every file part goes out with this generic type, whatever the file holds.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final List<FileInput> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    @Override
    public RequestBody buildRequestBody() {
        // The Builder always passes a non-null list, so there an empty list just means addFile was
        // never called.
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            // No params still yields an empty form body rather than null, so the POST has a body
            // and can be wrapped for progress.
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        for (FileInput input : files) {
            // A File-backed RequestBody reads the file only when the body is written, not while it
            // is built here.
            multipart.addFormDataPart(input.key, input.filename, RequestBody.create(OCTET_STREAM, input.file));
        }
        return multipart.build();
    }

    @Override
    protected RequestBody wrapRequestBody(RequestBody requestBody, Callback<?> callback) {
        // The id travels with the wrapper so every progress callback reports which request it
        // belongs to.
        return new CountingRequestBody(requestBody, callback, id);
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        // buildRequestBody here never returns null, so post always gets the form or multipart
        // body, possibly wrapped.
        return builder.post(requestBody).build();
    }

    public static class FileInput {
        final String key;
        final String filename;
        final File file;

        public FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }

    /** Built by OkHttpUtils.post(). */
    public static class Builder {
        private String url;
        private Object tag;
        private int id;
        /**
         * Keeps addParams order on the wire; adding the same key again keeps its first position
         * but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        /**
         * Parts follow addFile order, and a repeated key gives one part per file.
         */
        private final List<FileInput> files = new ArrayList<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public Builder addFile(String key, String filename, File file) {
            files.add(new FileInput(key, filename, file));
            return this;
        }

        public RequestCall build() {
            // Headers are null, so the request carries only the url and the tag.
            return new PostFormRequest(url, tag, params, null, files, id).build();
        }
    }

    /** Reports the bytes written to the callback's inProgress on the main thread. */
    private static class CountingRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final int id;

        CountingRequestBody(RequestBody delegate, Callback<?> callback, int id) {
            this.delegate = delegate;
            this.callback = callback;
            this.id = id;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing: for a 1000-byte body, a 250-byte write reports 0.25, 250,
            // 1000.
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Bytes are forwarded before they are counted, so the reported count covers
                    // only bytes already handed to the real sink.
                    super.write(source, byteCount);
                    written += byteCount;
                    // Copied into a final local because the lambda runs later on the main thread
                    // while written keeps growing; each posted call sees the count at its own
                    // write.
                    final long current = written;
                    OkHttpUtils.getInstance().getPostMainThread().post(
                            () -> callback.inProgress(current * 1.0f / total, current, total, id));
                }
            };
            // The delegate writes through this buffer, so the counting sink sees buffered chunks
            // and each progress step is one chunk.
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            // Pushes the tail still in the buffer through the counting sink; without it those
            // bytes, and the last progress call, would not arrive.
            buffered.flush();
        }
    }
}
