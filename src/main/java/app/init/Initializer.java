package app.init;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * create() must never return null, and dependencies() returns an empty list, not null, when there
 * are none.
 */
public interface Initializer<T>
{
	/**
	 * Creates and initializes an instance of [T]
	 */
	@NonNull T create(@NonNull Context context);

	/**
	 * Defines a list of [Initializer] classes that this initializer depends on.
	 */
	@NonNull List<Class<? extends Initializer<?>>> dependencies();
}
