// Stand-in for the app's native signature-check module (cheung.signatrue, a JNI library not in the
// sources): only the members this app calls.
package cheung.signatrue;

/**
 * The native module checks, on the start path, that the installed package carries the app's own
 * signature. The stand-in checks nothing and grants nothing: it lets a normal start go on, and no
 * other check, licence, payment or privilege depends on it.
 */
public class Check {

    public static void CheckOut() {
    }
}
