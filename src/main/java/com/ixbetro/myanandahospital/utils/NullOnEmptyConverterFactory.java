/*
 * Retrofit converter factory that hands each body to the next converter registered for the type,
 * but yields null instead of parsing when the body reports a length of zero.
 */
package com.ixbetro.myanandahospital.utils;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class NullOnEmptyConverterFactory extends Converter.Factory {

  public Converter<ResponseBody, ?> responseBodyConverter(@Nullable final Type type,
      @Nullable final Annotation[] annotations,
      @Nullable final Retrofit retrofit) {
    if (retrofit != null && (type == null || annotations == null)) {
      throw sneakyThrow(new Exception());
    }
    // nextResponseBodyConverter skips this factory and finds the converter registered after it.
    final Converter converter = retrofit != null ? retrofit.nextResponseBodyConverter(this, type, annotations) : null;
    return new Converter<ResponseBody, Object>() {
      public Object convert(@NotNull ResponseBody value) throws IOException {
        // An unknown length (-1) is not zero, so such bodies still go to the delegate. When
        // retrofit was null there is no delegate, and every body becomes null.
        return (int) value.contentLength() != 0 && converter != null ? converter.convert(value) : null;
      }
    };
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
