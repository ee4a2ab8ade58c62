// Stand-in for RetrofitUrlManager (not served here): sends a request with the header
// "Domain-Name: <name>" to the scheme, host and port registered under that name, without the header.
package me.jessyan.retrofiturlmanager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private final Map<String, String> domains = new HashMap<>();

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the string unchecked, so a bad URL surfaces only at request time, leaving the host
     * unchanged; the library throws here instead.
     */
    public synchronized void putDomain(String name, String url) {
        domains.put(name, url);
    }

    private synchronized String domain(String name) {
        return domains.get(name);
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request request = chain.request();
            String name = request.header("Domain-Name");
            if (name == null) return chain.proceed(request);
            Request.Builder rewritten = request.newBuilder().removeHeader("Domain-Name");
            String url = domain(name);
            HttpUrl target = url == null ? null : HttpUrl.parse(url);
            if (target != null) {
                rewritten.url(request.url().newBuilder()
                        .scheme(target.scheme()).host(target.host()).port(target.port()).build());
            }
            return chain.proceed(rewritten.build());
        });
    }
}
