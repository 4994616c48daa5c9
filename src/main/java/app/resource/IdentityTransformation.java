/*
 * A no-op l_2: transform returns the given resource unchanged whatever output size is requested,
 * and updateDiskCacheKey adds nothing to the digest.
 */
package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import c2.l_2;

import f2.v_2;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements l_2<T> {
    /**
     * One stateless instance serves every type parameter, and getInstance hands it out through an
     * unchecked cast.
     */
    public static final l_2<?> INSTANCE = new IdentityTransformation<>();

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    @NonNull
    @Override
    public v_2<T> transform(@NonNull Context context, @NonNull v_2<T> resource, int outWidth,
                            int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }
}
