// Stand-in for LitePal's model base class: save() inserts a row (and sets the model's id) or, once the
// model has an id, updates that row; delete() removes it. A model declares its own `id` field
// (Int or Long, as its callers use it) and a no-argument constructor for reading rows.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.Map;

public class LitePalSupport {

    public boolean save() {
        Class<?> modelClass = getClass();
        Map<String, Field> fields = LitePal.fields(modelClass);
        Field idField = fields.remove("id");
        try {
            ContentValues values = new ContentValues();
            // Only the model's own simple fields are written and associated models are not saved,
            // unlike LitePal, which also saves associations.
            for (Field field : fields.values()) values.putObject(field.getName(), field.get(this));
            long id = ((Number) idField.get(this)).longValue();
            if (id > 0) return LitePal.update(modelClass, values, id) > 0;
            id = LitePal.db(modelClass).insert(LitePal.table(modelClass), null, values);
            if (id == -1) return false;
            if (idField.getType() == int.class) idField.set(this, (int) id);
            else idField.set(this, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int delete() {
        try {
            return LitePal.delete(getClass(), ((Number) LitePal.fields(getClass()).get("id").get(this)).longValue());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
