/*
 * Checks that the Gson converter factory, registered on a Retrofit instance, turns a waiting-list
 * object into a JSON request body and parses a JSON response body back into that object.
 */
package com.daltara.app;

import com.daltara.app.model.json.account.WaitingList;
import com.google.gson.Gson;

import org.junit.Test;

import java.lang.annotation.Annotation;

import app.gson.GsonConverterFactory;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;

public class RequestsConverterTest {

    @Test
    public void converterTurnsObjectsIntoJsonBodiesAndBack() throws Exception {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        WaitingList sent = new WaitingList();
        sent.setFullName("Dana Cohen");
        sent.setEmail("dana@example.com");

        Converter<WaitingList, RequestBody> toBody = retrofit.requestBodyConverter(WaitingList.class, new Annotation[0], new Annotation[0]);
        RequestBody body = toBody.convert(sent);
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        // The media type must carry the UTF-8 charset, and the body bytes must equal plain Gson
        // output of the same object.
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        assertEquals(new Gson().toJson(sent), buffer.readUtf8());

        Converter<ResponseBody, WaitingList> fromBody = retrofit.responseBodyConverter(WaitingList.class, new Annotation[0]);
        String json = "{\"email\":\"lee@example.com\",\"fullName\":\"Lee Park\"}";
        WaitingList received = fromBody.convert(ResponseBody.create(MediaType.parse("application/json"), json));
        // Writing the parsed object back out gives the input string only if both fields were read
        // and Gson writes them in that same order.
        assertEquals(json, new Gson().toJson(received));
    }
}
