/*
 * A Glide Transformation that changes nothing, shared as one instance for every type: transform
 * hands back the given resource as is.
 */
package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {
    private static final Transformation<?> instance = new IdentityTransformation<>();

    private IdentityTransformation() {

    }

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        // The unchecked cast fits any T because the instance holds no typed state.
        return (IdentityTransformation<T>) instance;
    }

    @NonNull
    @Override
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }
}
