// Replacement for the RxHttp library (not served here): only the members this app calls.
package rxhttp.wrapper.param;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET whose parameters are appended to the URL's query. */
public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super(url);
    }

    public RxHttpNoBodyParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    @Override
    Request buildRequest(HttpUrl url) {
        HttpUrl.Builder withQuery = url.newBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                withQuery.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return new Request.Builder().url(withQuery.build()).get().build();
    }
}
