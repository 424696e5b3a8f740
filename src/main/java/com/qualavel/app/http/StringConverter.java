/*
 * Retrofit converter that returns response bodies as plain text and leaves parsing to the caller.
 */
package com.qualavel.app.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class StringConverter implements Converter {

    /**
     * Ignores the requested type, and a read failure surfaces as ConversionException.
     */
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try {
            return readStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    /**
     * Reads with the platform default charset and appends the platform line separator after every
     * line. Non-empty text therefore ends with a separator, and any line break style becomes the
     * platform's.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        String ls = System.getProperty("line.separator");
        while ((line = in.readLine()) != null) {
            sb.append(line);
            sb.append(ls);
        }
        return sb.toString();
    }

    @Override
    public TypedOutput toBody(Object object) {
        return null;
    }
}
