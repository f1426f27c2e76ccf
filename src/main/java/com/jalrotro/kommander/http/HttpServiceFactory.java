/*
 * Builds a Retrofit ApiService that decodes JSON with Gson and returns RxJava 2 types, over an
 * OkHttp client whose interceptor wraps every response body in a ProgressResponseBody. Each
 * progress callback prints its counts to standard output and forwards them to the static listener.
 * That listener is read at callback time, so setProgressListener affects services created before
 * or after the call.
 */
package com.jalrotro.kommander.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import progress.DownloadProgressListener;
import progress.ProgressCallback;
import progress.ProgressResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class HttpServiceFactory {
    /**
     * One listener shared by every service this factory creates; while it is null, progress is
     * only printed.
     */
    private static DownloadProgressListener progressListener;

    static DownloadProgressListener getProgressListener() {
        return progressListener;
    }

    public static ApiService createService() {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // newBuilder copies status and headers, so only the body is swapped for the
                // progress-reporting wrapper.
                return originalResponse.newBuilder().body(new ProgressResponseBody(originalResponse.body(), new ProgressCallback() {
                    @Override
                    public void process(long totalBytes, long contentLength, boolean done) {
                        System.out.println("process:" + totalBytes + " total:" + contentLength + " done: " + done);
                        DownloadProgressListener listener = getProgressListener();
                        if (listener != null) {
                            listener.onProgress(totalBytes, contentLength, done);
                        }
                    }
                }))
                        .build();
            }
        }).build();
        // Each call builds a new client and Retrofit instance; nothing is cached between calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://www.vendor.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }

    public static void setProgressListener(DownloadProgressListener progressListener) {
        HttpServiceFactory.progressListener = progressListener;
    }
}
