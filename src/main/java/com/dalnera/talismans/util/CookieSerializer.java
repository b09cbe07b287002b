/*
 * Turns a cookie list into text and back. serialize wraps each cookie in a SerializableCookie,
 * writes the array with Java object serialization and Base64-encodes the bytes. deserialize
 * decodes the Base64 and reads the array back. I/O and class-lookup failures print a stack trace
 * and return null instead of throwing.
 */
package com.dalnera.talismans.util;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import com.dalnera.talismans.client.cookie.SerializableCookie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class CookieSerializer {

    public static String serialize(List<Cookie> cookies) {
        try {
            // The array length equals the list size, so an empty list still produces an encoded
            // empty array.
            SerializableCookie[] serializableCookies = new SerializableCookie[cookies.size()];
            int i = 0;
            while (true) {
                if (i >= cookies.size()) {
                    break;
                } else {
                    // Wrapping is needed because the array is written with Java serialization.
                    serializableCookies[i] = new SerializableCookie(cookies.get(i));
                    i++;
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(serializableCookies);
            byte[] data_arr = bos.toByteArray();
            out.close();
            bos.close();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream b64os = new Base64OutputStream(output, Base64.DEFAULT);
            b64os.write(data_arr);
            // Closing the Base64 stream flushes its last encoded bytes, so it must happen before
            // output is read.
            b64os.close();
            output.close();
            // Base64 output is plain ASCII, so decoding with the platform charset keeps it intact.
            return new String(output.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static List<Cookie> deserialize(String cookies) {
        // The argument must not be null, since getBytes is called on it directly.
        byte[] data_arr = cookies.getBytes();
        // Input of length 0 or 2 returns null without attempting to decode.
        if (data_arr.length == 0 || data_arr.length == 2) {
            return null;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data_arr);
        // Decodes with the same DEFAULT flags serialize encodes with.
        Base64InputStream b64is = new Base64InputStream(bis, Base64.DEFAULT);
        List<Cookie> deserializedCookies = new ArrayList<>();
        try {
            ObjectInputStream in = new ObjectInputStream(b64is);
            // Expects the array type serialize writes.
            SerializableCookie[] serializableCookies = (SerializableCookie[]) in.readObject();
            for (int i = 0; i < serializableCookies.length; i++) {
                Cookie cookie = serializableCookies[i].getCookie();
                deserializedCookies.add(cookie);
            }
            return deserializedCookies;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
