/*
 * An Observable subtype that carries a key, which may be null.
 */
package keyed;

import io.reactivex.Observable;

import io.reactivex.annotations.Nullable;

public abstract class KeyedResult<K, T> extends Observable<T> {

    /**
     * Package-private and set once in the constructor.
     */
    final K key;

    protected KeyedResult(@Nullable final K key) {
        this.key = key;
    }

}
