// Stand-in for the native tunnel library (not served by a registry). Keys and name lookups do the
// real work: an X25519 key pair, and InetAddress resolution. The tunnel itself is a device: start
// and stop here only keep the TUN descriptor and settings that WireGuardService hands over.
package tunlib;

import org.json.JSONObject;

import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

public final class Tunlib {
    private static int tunFd = -1;
    private static String settings = "";

    private Tunlib() {
    }

    /** {"result":{"private":base64,"public":base64}}: the raw 32-byte keys. */
    public static String getPrivateAndPubKey() {
        try {
            KeyPair pair = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            JSONObject keys = new JSONObject()
                    .put("private", rawKey(pair.getPrivate().getEncoded()))
                    .put("public", rawKey(pair.getPublic().getEncoded()));
            return new JSONObject().put("result", keys).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key bytes are the last 32 of their PKCS#8 or X.509 encoding. */
    private static String rawKey(byte[] encoded) {
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length));
    }

    /** The domain's address, or "" when it can't be resolved; the system resolver answers. */
    public static String getDomain(String domain, String dns) {
        try {
            return InetAddress.getByName(domain).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static synchronized void start(int fd, String tunnelSettings) {
        tunFd = fd;
        settings = tunnelSettings;
    }

    public static synchronized void stop() {
        tunFd = -1;
        settings = "";
    }
}
