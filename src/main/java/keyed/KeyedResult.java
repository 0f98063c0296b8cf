package keyed;

import reactive.ApiObservable;

import io.reactivex.annotations.Nullable;

/**
 * The key may be null. The field is readable within this package.
 */
public abstract class KeyedResult<K, T> extends ApiObservable<T> {

    final K key;

    protected KeyedResult(@Nullable final K key) {
        this.key = key;
    }

}
