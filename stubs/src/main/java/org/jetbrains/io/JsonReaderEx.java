// Stand-in for the IntelliJ Platform class JsonReaderEx: reads JSON from a char sequence through gson's JsonReader; malformed input gives a JsonParseException.
package org.jetbrains.io;

import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsonReaderEx implements AutoCloseable {
  private final JsonReader myReader;

  public JsonReaderEx(@NotNull CharSequence text) {
    myReader = new JsonReader(new StringReader(text.toString()));
  }

  private interface IoCall<T> {
    T call() throws IOException;
  }

  private static <T> T read(@NotNull IoCall<T> call) {
    try {
      return call.call();
    }
    catch (IOException e) {
      throw new JsonParseException(e.getMessage(), e);
    }
  }

  public void setLenient(boolean lenient) {
    myReader.setLenient(lenient);
  }

  @NotNull
  public JsonToken peek() {
    return read(myReader::peek);
  }

  public void beginObject() {
    read(() -> {
      myReader.beginObject();
      return null;
    });
  }

  public void endObject() {
    read(() -> {
      myReader.endObject();
      return null;
    });
  }

  public boolean hasNext() {
    return read(myReader::hasNext);
  }

  @Nullable
  public String nextNameOrNull() {
    return peek() == JsonToken.NAME ? read(myReader::nextName) : null;
  }

  @NotNull
  public String nextString() {
    return read(myReader::nextString);
  }

  public boolean nextBoolean() {
    return read(myReader::nextBoolean);
  }

  public void skipValue() {
    read(() -> {
      myReader.skipValue();
      return null;
    });
  }

  @Override
  public void close() {
    read(() -> {
      myReader.close();
      return null;
    });
  }
}
