// Replacement for the unserved library net.idik.lib.slimadapter, written for this app's calls:
// finds the views of one row (caching each lookup) and sets text, visibility, checked state and
// click listeners on them.
package net.idik.lib.slimadapter.viewinjector;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

public class DefaultViewInjector implements IViewInjector<DefaultViewInjector> {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public DefaultViewInjector(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends View> V findViewById(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }

    @Override
    public DefaultViewInjector text(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
        return this;
    }

    @Override
    public DefaultViewInjector visibility(int id, int visibility) {
        findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public DefaultViewInjector checked(int id, boolean checked) {
        ((Checkable) findViewById(id)).setChecked(checked);
        return this;
    }

    @Override
    public DefaultViewInjector clicked(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
        return this;
    }
}
