/*
 * Generates one random 256-bit AES key and one 16-byte IV per instance, and turns a string into a
 * Base64 blob that holds the key, the IV, the CBC ciphertext and random longs placed between them.
 * The shared instance is created when the class initializes, so every encrypt call made through it
 * uses the same key and IV for the life of the process. Checked crypto and stream exceptions are
 * rethrown unchanged without being declared.
 */
package app.support2;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesEncryptor {
    /**
     * Built during class initialization, so the key is generated on first use of the class rather
     * than on first encrypt.
     */
    public static volatile AesEncryptor instance = new AesEncryptor();
    public final byte[] iv = new byte[16];
    public final SecretKey key;
    public final SecureRandom random;

    public AesEncryptor() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            keyGenerator.init(256);
            key = keyGenerator.generateKey();
            random = new SecureRandom();
            // The IV is filled once here, and nothing in this class writes it again.
            random.nextBytes(iv);
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    // Output layout: key length, iv length, padding long, key, padding long, iv, padding long,
    // ciphertext length, ciphertext; all Base64-encoded without line wraps.
    public final String encrypt(String plain) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // DataOutputStream writes ints as 4-byte big-endian values, so for a 256-bit key the
            // header starts with 32 and then 16.
            out.writeInt(key.getEncoded().length);
            out.writeInt(iv.length);
            // Each random long adds 8 bytes. With a 32-byte key and a 16-byte IV, the ciphertext
            // length field sits at offset 4+4+8+32+8+16+8 = 80.
            out.writeLong(random.nextLong());
            out.write(key.getEncoded());
            out.writeLong(random.nextLong());
            out.write(iv);
            out.writeLong(random.nextLong());
            byte[] plainBytes = plain.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"), new IvParameterSpec(iv));
            // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte UTF-8 input gives 16 bytes and
            // a 16-byte input gives 32.
            byte[] encrypted = cipher.doFinal(plainBytes);
            out.writeInt(encrypted.length);
            out.write(encrypted);
            out.flush();
            String result = Base64.encodeToString(buffer.toByteArray(), Base64.NO_WRAP);
            out.close();
            return result;
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call sites, so checked exceptions pass through
     * without a throws clause. Callers write throw only so the compiler accepts that no value is
     * returned; the method itself never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }
}
