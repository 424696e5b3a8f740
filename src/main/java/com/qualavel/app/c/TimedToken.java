/*
 * Creates a 64-character lowercase hex token from a request id, a type and an expiry time. It
 * packs five ints into 20 bytes, overwrites the last four with the salt, hashes them with MD5,
 * then interleaves bits of the first 16 content bytes with the hash into 32 bytes before hex
 * encoding.
 */
package com.qualavel.app.c;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

public class TimedToken {

    private long validityMillis;
    private int salt;
    public TimedToken() {
        // Default validity is 259,200,000 ms (three days), with salt 1.
        this(3 * 24 * 60 * 60 * 1000, 1);
    }
    public TimedToken(long validityMillis, int salt) {
        this.validityMillis = validityMillis;
        this.salt = salt;
    }

    public String generateToken(int requestId) {
        return generateTokenWithType(requestId, 0);
    }

    public String generateTokenWithType(int requestId, int type) {

        byte[] contentBytes;
        try {
            Date validDate = new Date(System.currentTimeMillis() + validityMillis);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(20);
            DataOutputStream outStream = new DataOutputStream(byteStream);
            // Big-endian ints: bytes 0-3 vary with the expiry Date's hash and the stream object's
            // hash, 4-7 hold the request id, 8-11 the type, 12-15 the expiry in seconds from a
            // fixed base, and 16-19 are later overwritten by the salt.
            outStream.writeInt(validDate.hashCode() * outStream.hashCode());
            outStream.writeInt(requestId);
            outStream.writeInt(type);
            outStream.writeInt((int) ((validDate.getTime() - 946656000000L) / 1000));
            outStream.writeInt(0);
            outStream.close();
            byteStream.close();
            contentBytes = byteStream.toByteArray();

        } catch (IOException ioe) {
            // Keeps 20 bytes so the salt writes below stay in range.
            contentBytes = new byte[20];
        }

        // The salt is stored low byte first, e.g. salt 1 gives 01 00 00 00.
        contentBytes[16] = (byte) (salt & 0xff);
        contentBytes[17] = (byte) ((salt & 0xff00) >> 8);
        contentBytes[18] = (byte) ((salt & 0xff0000) >> 16);
        contentBytes[19] = (byte) ((salt & 0xff000000) >> 24);

        byte[] hashBytes;
        try {
            hashBytes = MessageDigest.getInstance("MD5").digest(contentBytes);
            // MD5 returns 16 bytes, so the resize only guards the length the mixing loop needs.
            if (hashBytes.length != 16)
                if (hashBytes.length > 16)
                    hashBytes = Arrays.copyOfRange(hashBytes, 0, 16);
                else
                    hashBytes = Arrays.copyOf(hashBytes, 16);
        } catch (NoSuchAlgorithmException e) {
            hashBytes = new byte[16];
        }

        byte[] mixedBytes = new byte[32];
        for (int i = 0; i < 16; ++i) {
            // Each content byte becomes two output bytes carrying its low and high nibble plus
            // hash bits, e.g. content 0xAB with hash 0xFF gives 0xEF then 0xEB; the salt bytes
            // reach the output only through the hash.
            mixedBytes[i * 2] = (byte) (((contentBytes[i] & 0x0f) << 2) |
                    ((hashBytes[i] & 0x0c) << 4) |
                    (hashBytes[i] & 0x03));
            mixedBytes[i * 2 + 1] = (byte) (((contentBytes[i] & 0xf0) >> 2) |
                    (hashBytes[i] & 0xc0) |
                    ((hashBytes[i] & 0x30) >> 4));
        }

        char[] chars = new char[mixedBytes.length * 2];
        for (int i = 0; i < mixedBytes.length; ++i) {
            // Character.forDigit with radix 16 yields lowercase digits, two per byte.
            chars[i * 2] = Character.forDigit((mixedBytes[i] & 0xf0) >> 4, 16);
            chars[i * 2 + 1] = Character.forDigit(mixedBytes[i] & 0x0f, 16);
        }
        return String.valueOf(chars);
    }
}
