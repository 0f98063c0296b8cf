package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

import u3.g_2;

public final class IdentityTransformation<T> implements g_2<T> {
    /**
     * One shared instance serves every T. The cast in getInstance is unchecked but holds because
     * the class keeps no T-typed state.
     */
    private static final g_2<?> instance = new IdentityTransformation<>();

    private IdentityTransformation() {

    }

    @NonNull
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) instance;
    }

    @NonNull
    @Override
    public Resource<T> b(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource, ignoring outWidth and outHeight.
        return resource;
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {

    }
}
