// Stand-in for Luban (top.zibin.luban), not served: only the members this app calls.
package top.zibin.luban;

/**
 * Decides per path whether an image is compressed; a rejected image is reported as it is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
