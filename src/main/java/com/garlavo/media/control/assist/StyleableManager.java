package com.garlavo.media.control.assist;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * A declare-styleable read by name from the generated R class: its attribute array and the index
 * of each attribute, R.styleable.&lt;name&gt; and R.styleable.&lt;name&gt;_&lt;attr&gt;.
 */
public class StyleableManager {

    public int[] array;

    private final Class<?> mStyleableClass;
    private final String mName;

    private StyleableManager(Class<?> styleableClass, String name, int[] array) {
        mStyleableClass = styleableClass;
        mName = name;
        this.array = array;
    }

    /**
     * @return The index of the attribute in the array, or -1 when the styleable has none.
     */
    public int getAttributeIndex(String attr) {
        try {
            return mStyleableClass.getField(mName + "_" + attr).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Names one styleable; the manager is found once and then kept.
     */
    public static abstract class StyleableCreator {

        private StyleableManager mManager;

        public StyleableCreator() {
        }

        protected abstract String styleable();

        /**
         * Looks in the library's R first, then in the R of the context's package.
         *
         * @return null when neither has the styleable.
         */
        public StyleableManager create(Context context) {
            if (mManager == null) {
                mManager = find("com.garlavo.media", styleable());
                if (mManager == null) {
                    mManager = find(context.getPackageName(), styleable());
                }
            }
            return mManager;
        }

        private static StyleableManager find(String packageName, String name) {
            try {
                Class<?> clazz = Class.forName(packageName + ".R$styleable");
                Field field = clazz.getField(name);
                return new StyleableManager(clazz, name, (int[]) field.get(null));
            } catch (Exception e) {
                return null;
            }
        }
    }
}
