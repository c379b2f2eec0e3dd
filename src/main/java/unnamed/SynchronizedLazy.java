/*
 * Memoizes a supplier's result with double-checked locking: the first get calls the supplier under
 * the instance lock and stores the result in a volatile field, and later calls return it without
 * locking. A sentinel marks the uninitialized state, so a null result is cached too and the
 * supplier runs once unless it throws.
 */
package unnamed;

public final class SynchronizedLazy<T> implements Supplier<T> {
    private static final Object UNINITIALIZED = new Object();

    private volatile Supplier<T> supplier;
    private volatile Object value;

    private SynchronizedLazy(Supplier<T> supplier) {
        assert supplier != null;
        this.supplier = supplier;
        this.value = UNINITIALIZED;
    }

    @Override
    public T get() {
        Object value = this.value;
        if (value == UNINITIALIZED) {
            synchronized (this) {
                // Re-read under the lock in case another thread finished first.
                value = this.value;
                if (value == UNINITIALIZED) {
                    value = supplier.get();
                    this.value = value;

                    // 레퍼런스를 놓아주지 않으면, 참조했던 객체를 계속 잡고있다.
                    supplier = null;
                }
            }
        }

        //noinspection unchecked
        return (T) value;
    }

    public static <T> Supplier<T> of(Supplier<T> supplier) {
        Preconditions.checkNotNull(supplier);
        // An existing SynchronizedLazy is returned unchanged; any other supplier is wrapped.
        if (supplier instanceof SynchronizedLazy) {//이미 래핑된 객체에 대해서는 다시 래핑할 필요가 없다.
            return supplier;
        } else {
            return new SynchronizedLazy<T>(supplier);
        }
    }
}
