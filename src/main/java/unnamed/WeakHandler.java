package unnamed;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler that holds its owner through a WeakReference, so pending messages do not keep the
 * owner alive. get() returns null once the owner is gone.
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        this.owner = new WeakReference<>(owner);
    }

    public T get() {
        return owner.get();
    }
}
