/*
 * Stand-in for the Facebook SDK's Request, which can't be had here; no graph server is reached.
 * The me request answers the session's user; a photo upload answers a new id and keeps the last
 * uploaded file and its parameters, for a test to read.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.io.File;
import java.io.FileNotFoundException;

public class Request {

    public static File lastUploadedFile;
    public static Bundle lastUploadParameters;
    private static int uploadCount = 0;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private File file;
    private Callback callback;
    private GraphUserCallback userCallback;
    private Bundle parameters = new Bundle();

    private Request(Session session) {
        this.session = session;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session);
        request.userCallback = callback;
        return request;
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback)
            throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException("" + file);
        }
        Request request = new Request(session);
        request.file = file;
        request.callback = callback;
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread, as the SDK's callbacks do.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the SDK's executeAsync, which returns a RequestAsyncTask, this one
                // returns nothing.
                if (!session.isOpened()) {
                    Response closed = new Response(null, "session is not open");
                    if (userCallback != null) userCallback.onCompleted(null, closed);
                    else callback.onCompleted(closed);
                } else if (userCallback != null) {
                    GraphUser user = new GraphUser() {
                        @Override
                        public Object getProperty(String propertyName) {
                            // Here the id property is the session's access token, whereas the SDK
                            // gives the signed-in user's Facebook id.
                            return "id".equals(propertyName) ? session.getAccessToken() : null;
                        }
                    };
                    userCallback.onCompleted(user, new Response(user, null));
                } else {
                    // Unlike the SDK, nothing is uploaded: the file and parameters are only kept
                    // in the static fields, and the id comes from a counter.
                    lastUploadedFile = file;
                    lastUploadParameters = parameters;
                    final String id = String.valueOf(++uploadCount);
                    callback.onCompleted(new Response(new GraphObject() {
                        @Override
                        public Object getProperty(String propertyName) {
                            return "id".equals(propertyName) ? id : null;
                        }
                    }, null));
                }
            }
        });
    }
}
