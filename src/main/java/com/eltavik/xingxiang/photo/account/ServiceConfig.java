/*
 * Holds the customer-service QQ as shared static state and refreshes it from a server config query
 * keyed by the app package. The fetch is asynchronous, so readers see the empty default or the
 * last value until the answer arrives.
 */
package com.eltavik.xingxiang.photo.account;

import com.eltavik.xingxiang.photo.loginAndVip.model.AdConfigModel;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

/**
 * Customer-service settings that the about page and the policy pages show.
 */
public final class ServiceConfig {

    /**
     * Empty until a load succeeds; it is written from the subscribe callback.
     */
    public static String customerQq = "";

    /**
     * Reads the customer-service QQ from the server's configuration for this package. Failures
     * keep the value already held.
     */
    public static void loadCustomerQq() {
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", "com.eltavik.xingxiang.photo")
                .asClass(AdConfigModel.class)
                .subscribe(model -> {
                    Map<String, String> configMap = model.getObj();
                    // Only a success code with a non-null map holding a "qq" entry replaces the
                    // value; any other answer leaves it as it was.
                    if (model.getCode() == AdConfigModel.SUCCESSCODE && configMap != null && configMap.get("qq") != null) {
                        customerQq = configMap.get("qq");
                    }
                }, Throwable::printStackTrace);
    }
}
