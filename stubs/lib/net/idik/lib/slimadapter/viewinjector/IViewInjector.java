// Replacement for the unserved library net.idik.lib.slimadapter, written for this app's calls:
// the row-binding helper handed to a SlimInjector; each setter returns the injector for chaining.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

public interface IViewInjector<VI extends IViewInjector> {
    <V extends View> V findViewById(int id);

    VI text(int id, CharSequence text);

    VI visibility(int id, int visibility);

    VI checked(int id, boolean checked);

    VI clicked(int id, View.OnClickListener listener);
}
