/*
 * Gives Retrofit one converter for every response type: it reads the whole body as text, has
 * fastjson bind it to the requested type, and closes the body in every case.
 */
package com.talsalio.h5lib.net.converter;

import com.alibaba.fastjson.JSON;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

/**
 * Reads response bodies with fastjson.
 */
public class JsonConverterFactory extends Converter.Factory {
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                try {
                    // string() loads the whole body into memory, and fastjson's parse failures
                    // leave convert unchanged.
                    return JSON.parseObject(body.string(), type);
                } finally {
                    body.close();
                }
            }
        };
    }
}
