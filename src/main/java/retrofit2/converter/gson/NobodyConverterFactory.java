package retrofit2.converter.gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Goes before the Gson factory. A reply with an empty body becomes a NoBodyEntity when that is
 * the type asked for, and null for any other type, instead of Gson's end-of-input error. A
 * non-empty body is handed to the next factory (Gson).
 */
public final class NobodyConverterFactory extends Converter.Factory {

    public static NobodyConverterFactory create() {
        return new NobodyConverterFactory();
    }

    private NobodyConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> next = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                if (body.contentLength() == 0 || body.source().exhausted()) {
                    body.close();
                    return type == NoBodyEntity.class ? new NoBodyEntity() : null;
                }
                return next.convert(body);
            }
        };
    }
}
