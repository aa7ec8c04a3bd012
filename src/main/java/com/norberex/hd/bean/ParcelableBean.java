package com.norberex.hd.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the beans that travel in Intents: the stored fields (non-static, non-transient, those of
 * the superclasses first) are written one by one with Parcel.writeValue and read back in the same
 * order. Each bean class declares its CREATOR as creator(ItsClass.class).
 */
public abstract class ParcelableBean implements Parcelable {

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            for (Field field : fields(getClass())) {
                // writeValue tags each value with its type, so readValue can rebuild it. A field
                // type it cannot write makes it throw.
                dest.writeValue(field.get(this));
            }
        } catch (IllegalAccessException e) {
            // fields() has made every field accessible, so this is not expected here. It is
            // rethrown unchecked because writeToParcel cannot declare it.
            throw new IllegalStateException(e);
        }
    }

    static <T extends ParcelableBean> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                try {
                    // Each bean needs an accessible no-argument constructor; otherwise this fails
                    // with IllegalStateException.
                    T bean = type.newInstance();
                    for (Field field : fields(type)) {
                        // Uses the bean's class loader, so Parcelable values nested in fields can
                        // be resolved.
                        Object value = source.readValue(type.getClassLoader());
                        // A primitive field keeps its default when null was written for it.
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(bean, value);
                        }
                    }
                    return bean;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        // Recursion stops at ParcelableBean, and superclass fields come first. For a
        // WaitForReviewMerchantOrder, the Order fields come first and consumeTime last.
        if (type.getSuperclass() != ParcelableBean.class) {
            fields.addAll(fields(type.getSuperclass()));
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static fields are skipped, which keeps CREATOR out of the parcel.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
