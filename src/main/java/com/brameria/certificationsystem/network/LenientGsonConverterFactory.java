/*
 * Plugs into Retrofit as a converter factory that decodes response bodies with a default Gson
 * through a lenient JsonReader. responseBodyConverter looks up a Gson adapter for the declared
 * type and wraps it, and the wrapper reads the body and closes it in a finally block. Only the
 * response hook is overridden, so request bodies are left to other factories.
 */
package com.brameria.certificationsystem.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 宽松模式的Gson转换器：响应体用lenient模式的JsonReader读取，容忍不完全规范的JSON
 */
public class LenientGsonConverterFactory extends Converter.Factory {

    private final Gson gson;

    public static LenientGsonConverterFactory create() {
        return new LenientGsonConverterFactory(new Gson());
    }

    private LenientGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is chosen from the full declared type, so generic types such as lists of a
        // bean keep their element type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new LenientResponseBodyConverter<>(adapter);
    }

    private static class LenientResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private final TypeAdapter<T> adapter;

        LenientResponseBodyConverter(TypeAdapter<T> adapter) {
            this.adapter = adapter;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            JsonReader jsonReader = new JsonReader(value.charStream());
            jsonReader.setLenient(true);
            try {
                // Reads one value; any content after it in the body is not checked.
                return adapter.read(jsonReader);
            } finally {
                // Closes the body whether reading succeeds or throws, which releases the
                // underlying connection.
                value.close();
            }
        }
    }
}
