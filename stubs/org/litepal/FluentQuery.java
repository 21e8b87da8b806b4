// Stand-in for LitePal's chained query (where / order / limit / select, then find / findFirst / count):
// runs one SQLite query on the model's table and fills model objects made with their no-argument constructor.
package org.litepal;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FluentQuery {
    private String[] conditions = {};
    private String[] columns;
    private String order;
    private String limit;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        Map<String, Field> fields = LitePal.fields(modelClass);
        try (Cursor cursor = LitePal.db(modelClass).query(LitePal.table(modelClass), columns, where(), LitePal.args(conditions),
                null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field field = fields.get(cursor.getColumnName(i));
                    if (field == null || cursor.isNull(i)) continue;
                    // Any field type not matched below is handed a double, so a Date, short, char,
                    // byte or byte[] field makes set throw an IllegalArgumentException; LitePal
                    // reads these columns into their own types.
                    Class<?> type = field.getType();
                    if (type == String.class) field.set(model, cursor.getString(i));
                    else if (type == int.class || type == Integer.class) field.set(model, cursor.getInt(i));
                    else if (type == long.class || type == Long.class) field.set(model, cursor.getLong(i));
                    else if (type == boolean.class || type == Boolean.class) field.set(model, cursor.getInt(i) != 0);
                    else if (type == float.class || type == Float.class) field.set(model, cursor.getFloat(i));
                    else field.set(model, cursor.getDouble(i));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = "1";
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return (int) DatabaseUtils.queryNumEntries(LitePal.db(modelClass), LitePal.table(modelClass), where(), LitePal.args(conditions));
    }

    private String where() {
        return conditions.length > 0 ? conditions[0] : null;
    }
}
