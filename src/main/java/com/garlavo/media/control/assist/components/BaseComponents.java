package com.garlavo.media.control.assist.components;

import java.lang.reflect.Field;

/**
 * Common base for all Components.
 *
 * @param <T>
 *            object which uses this component.
 */
public abstract class BaseComponents<T> {
    /**
     * Sentinel resource value; an int read from R that equals it is never passed to set.
     */
    public static final int RES_NONE = -1;

    /**
     * Build necessary components for a widget.
     *
     * @param object
     *            the Object which will use content.
     */
    public abstract void fill(T object);

    /**
     * Used to set result of real data.
     *
     * @param field
     *            Dest field which filled with {@code data}
     * @param object
     *            the Object which will use content.
     * @param data
     *            resource value read from the R class
     * @throws Exception
     *             if the value cannot be applied.
     */
    protected void set(Field field, T object, int data) throws Exception {
    }

    /**
     * Used to set result of real data.
     *
     * @param field
     *            Dest field which filled with {@code data}
     * @param object
     *            the Object which will use content.
     * @param data
     *            resource values read from the R class
     * @throws Exception
     *             if the values cannot be applied.
     */
    protected void set(Field field, T object, int[] data) throws Exception {
    }

    /**
     * Copies values from the R inner class into this object by matching field names. A missing R
     * class fills nothing, silently.
     */
    protected final void fill(String parentName, String packageName, T object) {
        Class<?> fetClazz = null;
        Class<?> rClazz = null;
        try {
            // Nested classes are loaded by their binary name, e.g. "com.example" and "id" give
            // "com.example.R$id".
            String className = packageName + ".R$" + parentName;
            rClazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }

        if (rClazz != null) {
            // Only fields declared by the concrete subclass are matched; inherited fields are
            // skipped.
            Field[] fields = this.getClass().getDeclaredFields();
            for (Field field : fields) {
                try {
                    // A field with no R counterpart throws here; the catch below logs it and the
                    // loop moves on.
                    Field fetField = rClazz.getField(field.getName());
                    Class<?> type = fetField.getType();
                    if (type == int.class) {
                        // A null receiver is accepted only for static fields; R class fields are
                        // static.
                        int data = fetField.getInt(fetClazz);
                        if (data != BaseComponents.RES_NONE) {
                            set(field, object, data);
                        }
                    } else if (type == int[].class) {
                        int[] data = (int[]) fetField.get(fetClazz);
                        if (data != null) {
                            set(field, object, data);
                        }
                    }
                } catch (Exception e) {
                    // One failing field never stops the remaining fields from being filled.
                    e.printStackTrace();
                }
            }
        }
    }
}
