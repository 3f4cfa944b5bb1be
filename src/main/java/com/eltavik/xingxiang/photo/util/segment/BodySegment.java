/*
 * Runs body segmentation in two steps. segment first fetches an access token, then passes it to
 * requestBodySeg, which posts the image file as Base64 with type foreground and reports the
 * foreground field of the response. Both requests deliver on the main thread and are bound to the
 * given LifecycleOwner. Each reported outcome reaches the SegmentCallback as onSuccess with a
 * string or onError with a short message.
 */
package com.eltavik.xingxiang.photo.util.segment;

import androidx.lifecycle.LifecycleOwner;

import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.eltavik.xingxiang.photo.util.FileUtils;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import org.json.JSONObject;

public class BodySegment {

    public static void segment(LifecycleOwner lifecycleOwner, SegmentCallback callback, String imagePath) {
        // This inner callback links the two requests; the result passed to its onSuccess is the
        // token, not segmentation data.
        fetchAccessToken(lifecycleOwner, new SegmentCallback() {
            @Override
            public void onSuccess(String result) {
                requestBodySeg(lifecycleOwner, callback, imagePath, result);
            }

            @Override
            public void onError(String msg) {
                // Every token failure reaches the caller as one generic message, so the more
                // specific token error text is not passed on.
                callback.onError("request bodySeg error");
            }
        });
    }

    private static void fetchAccessToken(LifecycleOwner lifecycleOwner, SegmentCallback callback) {
        String accessTokenURL = "https://aip.baidubce.com/oauth/2.0/token";
        ObservableLife<String> futureObservable = RxHttp.get(accessTokenURL)
                .add("grant_type", "client_credentials")
                .add("client_id", "YOUR_API_KEY")
                .add("client_secret", "YOUR_SECRET_KEY")
                .asString()
                .to(RxLife.toMain(lifecycleOwner));
        futureObservable.subscribe(new DisposableObserver<String>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(String s) {
                try {
                    // A response without access_token throws here, and the catch turns that into
                    // an onError call instead of onSuccess.
                    final String accessToken = new JSONObject(s).getString("access_token");
                    // Each use checks callback for null, so passing null still runs the requests
                    // but reports nothing.
                    if (callback != null) {
                        callback.onSuccess(accessToken);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("accessToken is null");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError("request accessToken error");
                }
            }
        });
    }

    private static void requestBodySeg(LifecycleOwner lifecycleOwner, SegmentCallback callback, String filePath, String accessToken) {
        try {
            byte[] imgData = FileUtils.readBytes(filePath);
            // A null read is reported as a file error and returns before any network call.
            if (imgData == null) {
                if (callback != null) {
                    callback.onError("File error");
                }
                return;
            }
            String bodyUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg";
            RxHttpFormParam post = RxHttp.postForm(bodyUrl);
            post.add("access_token", accessToken);
            post.add("type", "foreground");
            // The image goes into the form as Base64 text, which takes four characters for every
            // three bytes of file.
            String imgStr = Base64Util.encode(imgData);
            post.add("image", imgStr);
            ObservableLife<String> futureObservable = post.asString().to(RxLife.toMain(lifecycleOwner));
            futureObservable.subscribe(new DisposableObserver<String>() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onNext(String s) {
                    try {
                        System.out.println(s);
                        JSONObject json = new JSONObject(s);
                        // Only the foreground field is passed on, as the string the service
                        // returned; if the field is missing, the catch turns it into an onError
                        // call.
                        final String foregrounds = json.getString("foreground");
                        if (callback != null) {
                            callback.onSuccess(foregrounds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError("request body_seg is null");
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("request body_seg error");
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions thrown while reading the file or building the request are only printed,
            // so the callback receives neither onSuccess nor onError in that case.
            e.printStackTrace();
        }
    }
}
