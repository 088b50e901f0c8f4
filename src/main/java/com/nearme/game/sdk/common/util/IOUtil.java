package com.nearme.game.sdk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class IOUtil {
    /** Java serialisation of a Serializable object; null when it cannot be written. */
    public static byte[] ObjectToByte(Object obj) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffer before toByteArray reads the bytes; reading inside
        // the try could miss data.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
            // A non-serialisable object ends here as NotSerializableException, which is an
            // IOException.
            return null;
        }
        return bytes.toByteArray();
    }
}
