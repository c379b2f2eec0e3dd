/*
 * Sub-interface of Supplier that declares no members of its own.
 */
package unnamed;

public interface ScopedSupplier<T> extends Supplier<T> {
}
