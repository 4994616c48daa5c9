package com.melnelix.z92waiyu;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;

import pl.droidsonroids.gif.GifIOException;

/**
 * The GIF library (pl.droidsonroids.gif) decodes in its native library, which a device has and the
 * test host can't load: GifInfoHandle loads it when first used. Here the handle loads nothing, and a
 * picture opened from a resource answers as the native decoder does for one that is no GIF (the app's
 * pictures are PNGs), so a GIF view falls back to the plain image, as on a device. Named in
 * robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowDeviceGifDecoder {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginalDescriptor) throws GifIOException {
        // 103: the decoder's D_GIF_ERR_NOT_GIF_FILE
        throw ReflectionHelpers.<GifIOException>callStaticMethod(GifIOException.class, "fromCode", ClassParameter.from(int.class, 103));
    }
}
