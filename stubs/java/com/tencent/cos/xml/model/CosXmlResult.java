// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.model;

/** Base of the results handed to the result listener. */
public class CosXmlResult {
}
