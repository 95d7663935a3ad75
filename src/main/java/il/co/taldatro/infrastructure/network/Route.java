/*
 * Runtime-retained annotation naming a route's path, response class, cacheability and HTTP method,
 * GET by default.
 */
package il.co.taldatro.infrastructure.network;

import com.android.volley.Request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
    Class responseClass();
    boolean cacheable() default false;
    int method() default Request.Method.GET;
}
