/*
 * Static helpers that convert between JSONArray and Set and copy bytes between streams, files and
 * assets in 2048-byte chunks. The string readers decode with the platform default charset, and
 * writeStringToFile encodes with it. Those string helpers rethrow any IOException unchecked
 * through sneakyThrow, whereas copyStreamToFile declares it. readAssetAsString needs the assets
 * field to be set first.
 */
package app.config;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IoUtils {

  private static final Logger logger = LoggerFactory.getLogger(IoUtils.class);

  /**
   * Must be assigned before readAssetAsString runs, since that method opens files through it.
   */
  public static AssetManager assets;

  /**
   * get JSONArray content and return as a java HashSet{@link HashSet}
   *
   * @param jsonArray jsonArray object
   * @return HashSet object contains JsonArray content
   * @throws JSONException if an element can't be read
   */
  public static HashSet toHashSet(JSONArray jsonArray) throws JSONException {
    // Duplicates collapse, so the set can be smaller than the array: ["a","a","b"] gives two
    // elements.
    var set = new HashSet(jsonArray.length());
    for (var i = 0; i < jsonArray.length(); i++) {
      set.add(jsonArray.get(i));
    }
    return set;
  }

  /**
   * convert java set to {@link JSONArray}.
   *
   * @param set the target set
   * @return JSONArray instance from the set data
   */
  public static JSONArray toJsonArray(Set<?> set) {
    var jsonArray = new JSONArray();
    // The array takes the set's iteration order, which a HashSet does not define.
    for (var item : set) {
      jsonArray.put(item);
    }
    return jsonArray;
  }

  public static void copyStreamToFile(File file, InputStream inputStream) throws IOException {
    // The caller keeps ownership of inputStream, which stays open; FileOutputStream replaces any
    // existing file content.
    try (var os = new FileOutputStream(file)) {
      var b = new byte[2048];
      var length = 0;
      // Only the first length bytes of the buffer are written, because the last read of a stream
      // is usually shorter than 2048.
      while ((length = inputStream.read(b)) != -1) {
        os.write(b, 0, length);
      }
    }
  }

  public static String readAssetAsString(String filePath) {
    String content;
    try (var inputStream = assets.open(filePath); var baos = new ByteArrayOutputStream()) {
      byte[] b = new byte[2048];
      int length;
      while ((length = inputStream.read(b)) != -1) {
        baos.write(b, 0, length);
      }
      content = baos.toString();
    } catch (IOException e) {
      // sneakyThrow itself throws the original IOException; the throw keyword here only satisfies
      // the compiler's flow check.
      throw sneakyThrow(e);
    }
    return content;
  }

  public static String readFileAsString(File file) {
    String content;
    try (var inputStream = new FileInputStream(file); var baos = new ByteArrayOutputStream()) {
      byte[] b = new byte[2048];
      int length;
      while ((length = inputStream.read(b)) != -1) {
        baos.write(b, 0, length);
      }
      content = baos.toString();
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
    return content;
  }

  public static void writeStringToFile(File file, String content) {
    try (
        var inputStream = new ByteArrayInputStream(content.getBytes());
        var outputStream = new FileOutputStream(file)) {
      byte[] b = new byte[2048];
      int length;
      while ((length = inputStream.read(b)) != -1) {
        outputStream.write(b, 0, length);
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  // rethrows a checked exception without wrapping it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime and never fails, and T is inferred as a runtime type at
    // call sites, so no throws clause is needed.
    throw (T) thrown;
  }

}
