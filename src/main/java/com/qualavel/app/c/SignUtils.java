/*
 * Produces the request signature and the timed token: sign is the lowercase MD5 hex of the url's
 * last two path segments, the request id, the nonce and the secret, joined in that order.
 */
package com.qualavel.app.c;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class SignUtils {

    /**
     * Shared generator that adds 7200 ms to the current time and uses a fixed salt.
     */
    private static TimedToken tokenGenerator = new TimedToken(7200L, 1953271456);

    private static String getSecret() {
        return "YOUR_SIGN_SECRET";
    }

    /**
     *
     * @param requestId
     * @return
     */
    public static String generateToken(int requestId) {
        return tokenGenerator.generateToken(requestId);
    }

    public static String md5Hex(String msg) {
        return new String(Hex.encodeHex(DigestUtils.md5(msg)));
    }

    /**
     * @param url       请求的Url，会抹去 query 和 domain
     * @param requestId
     * @param random
     * @return
     */
    public static String sign(String url, int requestId, String random) {
        String path = extractPath(url);
        return md5Hex(path+requestId+random+getSecret());
    }

    /**
     * 抹去地址中的 querystring，只保留最后两段路径
     * @param url
     * @return
     */
    private static String extractPath(String url) {
        // Drops the query, then keeps the last two segments, e.g. host/api/v1/ab/ba?x=1 becomes
        // ab/ba; a url without slashes is returned whole.
        String[] fields = url.split("\\?");
        String uri = fields[0];
        fields = uri.split("/");
        int count = fields.length;
        if(count>=2){
            return fields[count-2] + "/"+fields[count-1];
        } else {
            return fields[0];
        }
    }
}
