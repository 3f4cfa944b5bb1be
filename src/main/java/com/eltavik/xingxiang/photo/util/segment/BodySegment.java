package com.eltavik.xingxiang.photo.util.segment;

import androidx.lifecycle.i_2;

import com.rxjava.rxlife.f_2;
import com.rxjava.rxlife.h_2;
import com.eltavik.xingxiang.photo.util.FileUtils;

import k.f.i.r;
import k.f.i.t;

import org.json.JSONObject;

public class BodySegment {

    public static void segment(i_2 lifecycleOwner, SegmentCallback callback, String imagePath) {
        fetchAccessToken(lifecycleOwner, new SegmentCallback() {
            @Override
            public void onSuccess(String result) {
                requestBodySeg(lifecycleOwner, callback, imagePath, result);
            }

            @Override
            public void onError(String msg) {
                callback.onError("request bodySeg error");
            }
        });
    }

    private static void fetchAccessToken(i_2 lifecycleOwner, SegmentCallback callback) {
        String accessTokenURL = "https://aip.baidubce.com/oauth/2.0/token";
        f_2 futureObservable = (f_2) r.l(accessTokenURL)
                .t("grant_type", "client_credentials")
                .t("client_id", "YOUR_API_KEY")
                .t("client_secret", "YOUR_SECRET_KEY")
                .e()
                .g(h_2.c(lifecycleOwner));
        futureObservable.c(new g.a.a.g.a<String>() {
            @Override
            public void a() {
            }

            @Override
            public void e(String s) {
                try {
                    final String accessToken = new JSONObject(s).getString("access_token");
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

    private static void requestBodySeg(i_2 lifecycleOwner, SegmentCallback callback, String filePath, String accessToken) {
        try {
            byte[] imgData = FileUtils.readBytes(filePath);
            if (imgData == null) {
                if (callback != null) {
                    callback.onError("File error");
                }
                return;
            }
            String bodyUrl = "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg";
            t post = r.q(bodyUrl);
            post.t("access_token", accessToken);
            post.t("type", "foreground");
            String imgStr = Base64Util.encode(imgData);
            post.t("image", imgStr);
            f_2 futureObservable = (f_2) post.e().g(h_2.c(lifecycleOwner));
            futureObservable.c(new g.a.a.g.a<String>() {
                @Override
                public void a() {
                }

                @Override
                public void e(String s) {
                    try {
                        System.out.println(s);
                        JSONObject json = new JSONObject(s);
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
            e.printStackTrace();
        }
    }
}
