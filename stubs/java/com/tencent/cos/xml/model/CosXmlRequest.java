// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.model;

/** Base of the requests handed back to the result listener. */
public abstract class CosXmlRequest {
}
