package com.jalrotro.kommander.http;

import C1.B_2;
import C1.t_2;
import C1.w_2;

import a2.h_2;

import progress.ProgressCallback;
import progress.ProgressListener;
import progress.ProgressResponseBody;

/**
 * The progress listener is static, so it is shared by every service this factory builds.
 */
public abstract class HttpServiceFactory {
    private static ProgressListener progressListener;

    static ProgressListener getProgressListener() {
        return progressListener;
    }

    public static ApiService createService() {
        // Every response body is wrapped in a ProgressResponseBody. Its callback logs progress and
        // forwards it to whichever listener is set at that moment.
        w_2 client = new w_2.b_2().a(new t_2() {
            @Override
            public B_2 a(t_2.a_2 chain) {
                B_2 originalResponse = chain.c(chain.b());
                return originalResponse.z().b(new ProgressResponseBody(originalResponse.b(), new ProgressCallback() {
                    @Override
                    public void process(long totalBytes, long contentLength, boolean done) {
                        System.out.println("process:" + totalBytes + " total:" + contentLength + " done: " + done);
                        if (getProgressListener() != null) {
                            getProgressListener().process(totalBytes, contentLength, done);
                        }
                    }
                }))
                        .c();
            }
        }).b();
        Z1.t_2 retrofit = new Z1.t_2.b_2()
                .d("http://www.vendor.example")
                .g(client)
                .b(b2.a_2.d())
                .a(h_2.d())
                .e();
        androidx.activity.result.d_2.a(retrofit.d(ApiService.class));
        return null;
    }

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public static void setProgressListener(ProgressListener progressListener) {
        HttpServiceFactory.progressListener = progressListener;
    }
}
