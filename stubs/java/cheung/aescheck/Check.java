// Stand-in for the app's native key module (cheung.aescheck, a JNI library not in the sources):
// only the members this app calls.
package cheung.aescheck;

/**
 * The key that signs requests (MD5Util.getSign(json, key)). The app and the stand-in server
 * (stubs/server) share this one value: the server reads it from here.
 */
public class Check {
    private static final String SIGN_KEY = "z92-local-request-signing-key";

    public static String getKey() {
        return SIGN_KEY;
    }
}
