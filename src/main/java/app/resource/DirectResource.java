/*
 * Wraps an already loaded, non-null object as a Glide Resource, with a fixed size of 1 and nothing
 * released on recycle.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class DirectResource<T> implements Resource<T> {
    protected final T data;

    public DirectResource(@NonNull T data) {
        // Data passes through Preconditions.checkNotNull before it is stored.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    @NonNull
    public Class<T> getResourceClass() {
        // The class comes from the object's runtime type, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @Override
    @NonNull
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {

    }
}
