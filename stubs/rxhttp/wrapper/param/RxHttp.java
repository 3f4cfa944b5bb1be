// Replacement for the RxHttp library (not served here): only the members this app calls.
package rxhttp.wrapper.param;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request with parameters, sent with OkHttp on an I/O thread when its Observable is subscribed.
 * Relative URLs resolve against the app server, the system property {@code app.server}
 * (default {@code http://127.0.0.1:8080/}). When that property is set, absolute URLs go to that
 * server too, keeping their path and query.
 */
public abstract class RxHttp {

    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();

    /** Parameters in the order added; a null value is left out of the request. */
    final Map<String, Object> params = new LinkedHashMap<>();
    private final String url;

    RxHttp(String url) {
        this.url = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    /** Builds the request for the resolved URL. */
    abstract Request buildRequest(HttpUrl url);

    /** The response body parsed as JSON into the given class. */
    public <T> Observable<T> asClass(Class<T> type) {
        return asString().map(body -> GSON.fromJson(body, type));
    }

    /** The response body as text; a non-2xx answer is an IOException. */
    public Observable<String> asString() {
        return Observable.<String>create(emitter -> {
            Call call = CLIENT.newCall(buildRequest(resolve(url)));
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    // Real RxHttp reports a non-2xx answer as its HttpStatusCodeException. This
                    // stub raises a plain IOException.
                    throw new IOException("HTTP " + response.code() + " for " + response.request().url());
                }
                emitter.onNext(response.body().string());
                emitter.onComplete();
            } catch (IOException e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static HttpUrl resolve(String url) {
        String server = System.getProperty("app.server");
        HttpUrl base = HttpUrl.get(server != null ? server : DEFAULT_SERVER);
        HttpUrl absolute = HttpUrl.parse(url);
        if (absolute == null) {
            return base.resolve(url);
        }
        if (server == null) {
            return absolute;
        }
        String query = absolute.encodedQuery();
        // Real RxHttp sends an absolute URL as given and resolves relative paths against its
        // @DefaultDomain constant. This stub sends both to the app.server host whenever that
        // property is set.
        return base.resolve(absolute.encodedPath().substring(1) + (query != null ? "?" + query : ""));
    }
}
