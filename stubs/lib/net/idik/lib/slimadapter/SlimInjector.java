// Replacement for the unserved library net.idik.lib.slimadapter, written for this app's calls:
// binds one data item to the views of its row through a view injector.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector<?> injector);
}
