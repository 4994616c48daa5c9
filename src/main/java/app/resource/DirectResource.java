/*
 * Wraps one non-null object as a v_2: get returns it, a() reports its runtime class, the size is
 * always 1 and recycle does nothing.
 */
package app.resource;

import androidx.annotation.NonNull;

import f2.v_2;

import z2.i_2;

public class DirectResource<T> implements v_2<T> {
    public final T data;

    public DirectResource(@NonNull T data) {
        this.data = i_2.d(data);
    }

    @NonNull
    @Override
    public Class<T> a() {
        return (Class<T>) data.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
