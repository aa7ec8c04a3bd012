// Replacement for the unserved library net.idik.lib.slimadapter, written for this app's calls:
// a RecyclerView adapter over a caller-owned list, with one row layout and injector registered per
// data type (or as the default for any type).
package net.idik.lib.slimadapter;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SlimAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** One registration: rows of items of dataType (null: any type) use layoutRes and injector. */
    private static final class Entry {
        final Class<?> dataType;
        final int layoutRes;
        final SlimInjector<Object> injector;

        @SuppressWarnings("unchecked")
        Entry(Class<?> dataType, int layoutRes, SlimInjector<?> injector) {
            this.dataType = dataType;
            this.layoutRes = layoutRes;
            this.injector = (SlimInjector<Object>) injector;
        }
    }

    private static final class ItemHolder extends RecyclerView.ViewHolder {
        final DefaultViewInjector injector;

        ItemHolder(View itemView) {
            super(itemView);
            injector = new DefaultViewInjector(itemView);
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private List<?> data;
    /** With diffing on, a copy of the list as last handed to updateData. */
    private List<?> snapshot;
    private boolean diff;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    public static <T extends SlimAdapter> T create(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
    }

    /**
     * The data type is read from the injector's declared SlimInjector<T> when it has one (an
     * anonymous class); a lambda carries none and then takes any item, like registerDefault.
     */
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        Class<?> dataType = null;
        for (Type type : injector.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == SlimInjector.class) {
                Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (argument instanceof Class) dataType = (Class<?>) argument;
            }
        }
        entries.add(new Entry(dataType, layoutRes, injector));
        return this;
    }

    public <T> SlimAdapter registerDefault(int layoutRes, SlimInjector<T> injector) {
        entries.add(new Entry(null, layoutRes, injector));
        return this;
    }

    /** Later updateData calls dispatch the changes between the old and the new list. */
    public SlimAdapter enableDiff() {
        diff = true;
        return this;
    }

    public SlimAdapter attachTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> data) {
        final List<?> old = snapshot;
        this.data = data;
        snapshot = diff ? new ArrayList<>(data) : null;
        if (old == null) {
            notifyDataSetChanged();
            return this;
        }
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return old.size(); }
            @Override public int getNewListSize() { return dataSize(); }
            @Override public boolean areItemsTheSame(int o, int n) { return equal(old.get(o), getItem(n)); }
            @Override public boolean areContentsTheSame(int o, int n) { return equal(old.get(o), getItem(n)); }
        }).dispatchUpdatesTo(new ListUpdateCallback() {
            @Override public void onInserted(int position, int count) { notifyItemRangeInserted(position + dataOffset(), count); }
            @Override public void onRemoved(int position, int count) { notifyItemRangeRemoved(position + dataOffset(), count); }
            @Override public void onMoved(int from, int to) { notifyItemMoved(from + dataOffset(), to + dataOffset()); }
            @Override public void onChanged(int position, int count, Object payload) { notifyItemRangeChanged(position + dataOffset(), count, payload); }
        });
        return this;
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Adapter position of the first data item (SlimAdapterEx puts headers before it). */
    int dataOffset() {
        return 0;
    }

    int dataSize() {
        return data == null ? 0 : data.size();
    }

    Object getItem(int dataPosition) {
        return data.get(dataPosition);
    }

    @Override
    public int getItemCount() {
        return dataSize();
    }

    /** The view type of a data row is the index of the registration that takes its item. */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position - dataOffset());
        int fallback = -1;
        for (int i = 0; i < entries.size(); i++) {
            Class<?> type = entries.get(i).dataType;
            if (type != null && type.isInstance(item)) return i;
            if (type == null && fallback < 0) fallback = i;
        }
        if (fallback < 0) throw new IllegalStateException("no injector registered for " + item);
        return fallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(entries.get(viewType).layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        entries.get(holder.getItemViewType()).injector.onInject(getItem(position - dataOffset()), ((ItemHolder) holder).injector);
    }
}
