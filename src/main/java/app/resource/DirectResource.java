package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import l4.k_2;

public class DirectResource<T> implements Resource<T> {
    protected final T data;

    public DirectResource(@NonNull T data) {
        // Data passes through k_2.d before it is stored.
        this.data = k_2.d(data);
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        // Reports the runtime class of data, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        // Size is always 1, whatever the data holds.
        return 1;
    }

    /**
     * Recycling leaves data untouched.
     */
    @Override
    public void recycle() {

    }
}
