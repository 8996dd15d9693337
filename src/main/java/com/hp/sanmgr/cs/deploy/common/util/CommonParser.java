/*
 * Converts between dotted IPv4 text and four-byte arrays, and parses dotted version strings into
 * Version objects. Unspecified version fields are filled with -1.
 */
package com.hp.sanmgr.cs.deploy.common.util;

import com.hp.sanmgr.cs.deploy.common.Version;

import java.util.Arrays;
import java.util.StringTokenizer;

public class CommonParser {
    /**
     * Accepts only four-byte arrays. Null or any other length yields an empty string.
     */
    public static String getIpAddressName(byte[] ipAddress) {
        if (ipAddress != null && ipAddress.length == 4) {
            StringBuffer buffer = new StringBuffer();
            for (int x = 0; x < ipAddress.length; x++) {
                byte value = ipAddress[x];

                // Java bytes are signed, so negative values are shifted back into 0–255; for
                // example, -64 becomes 192.
                if (value >= 0)
                    buffer.append(value);
                else
                    buffer.append(value+256);

                if (x < ipAddress.length - 1)
                    buffer.append('.');
            }
            return buffer.toString();
        }
        return "";
    }


    public static byte[] parseIpAddress(String ipString) throws NumberFormatException {
        // StringTokenizer skips empty fields, so "10..0.0.1" still yields four fields and is
        // accepted.
        StringTokenizer tokenizer = new StringTokenizer(ipString, ".");
        if (tokenizer.countTokens() != 4)
            throw new NumberFormatException("Wrong number of fields in IP address");

        byte[] ipAddress = new byte[4];
        int x = 0;
        while (tokenizer.hasMoreElements()) {
            String numberField = tokenizer.nextToken();
            // A non-numeric field throws NumberFormatException from parseInt.
            int number = Integer.parseInt(numberField);
            if (number < 0 || number > 255)
                throw new NumberFormatException("IP address field out of range: " + numberField);
            // The cast keeps the low 8 bits: 192 is stored as -64.
            ipAddress[x] = (byte)number;
            x++;
        }

        return ipAddress;
    }   
    
    public static Version parseVersion(String version) throws NumberFormatException {
        // An empty string returns ANY_VERSION. The input must hold at most four dot-separated
        // fields, because only four slots exist.
        Version result = Version.ANY_VERSION;

        if (version.length() > 0) {
            StringTokenizer    tokenizer = new StringTokenizer(version, ".");
            int totalTokens = tokenizer.countTokens();
            int[]              versions = new int[4];

            // Fields not present stay -1: "2.1" becomes 2, 1, -1, -1.
            Arrays.fill(versions, -1);
    
            for (int x = 0; x < totalTokens; x++) {
                String token = tokenizer.nextToken();
                versions[x] = Integer.parseInt(token);
            }
    
            result = new Version(versions[0], versions[1],
                                 versions[2], versions[3]);
        }
    
        return result;
    }
}
