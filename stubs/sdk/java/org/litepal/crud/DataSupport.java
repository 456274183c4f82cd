// Stand-in for LitePal 1.x's DataSupport: a small ORM on android.database.sqlite (one table per model class,
// named after its simple name; columns from its declared non-static fields; rows keyed by "id").
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

/**
 * 模型基类：save / delete / findAll / where
 */
public class DataSupport {

	private static SQLiteDatabase sDb;
	private static Context sDbContext;
	private static final Set<Class<?>> sTables = new HashSet<Class<?>>();

	/** 行id，保存后才有 */
	private long baseObjId;

	/** 插入一行，成功后记下行id */
	public boolean save() {
		synchronized (DataSupport.class) {
			ContentValues values = new ContentValues();
			try {
				for (Field f : columns(getClass())) {
					put(values, f.getName(), f.get(this));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			// This always inserts a new row, even when baseObjId is already set. LitePal's save()
			// updates the existing row of an object that has already been saved.
			long id = table(getClass()).insert(getClass().getSimpleName(), null, values);
			if (id == -1) return false;
			baseObjId = id;
			return true;
		}
	}

	/** 按id删除本行，返回删除的行数 */
	public int delete() {
		synchronized (DataSupport.class) {
			if (baseObjId <= 0) return 0;
			int n = table(getClass()).delete(getClass().getSimpleName(), "id=?",
					new String[] { String.valueOf(baseObjId) });
			baseObjId = 0;
			return n;
		}
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null, null);
	}

	/** conditions[0] 为条件语句（如 "type=?"），其余为参数 */
	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	static synchronized <T> List<T> query(Class<T> modelClass, String selection, String[] args) {
		List<Field> fields = columns(modelClass);
		List<T> list = new ArrayList<T>();
		Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, selection, args, null, null, "id");
		try {
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T row = ctor.newInstance();
				((DataSupport) row).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
				for (Field f : fields) {
					read(row, f, c, c.getColumnIndexOrThrow(f.getName()));
				}
				list.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** 打开数据库（按需），首次用到某个模型时建表 */
	private static SQLiteDatabase table(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (sDb == null || !sDb.isOpen() || sDbContext != context) {
			sDb = context.openOrCreateDatabase(dbName(context), Context.MODE_PRIVATE, null);
			sDbContext = context;
			sTables.clear();
		}
		if (!sTables.contains(modelClass)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(modelClass)) {
				sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
			}
			sDb.execSQL(sql.append(')').toString());
			sTables.add(modelClass);
		}
		return sDb;
	}

	/** assets/litepal.xml 中 <dbname value="..."/>，没有则为 litepal */
	private static String dbName(Context context) {
		String name = "litepal";
		try {
			InputStream in = context.getAssets().open("litepal.xml");
			try {
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, "UTF-8");
				// Only dbname is read here. The version and mapping list of litepal.xml are
				// ignored, and each table is created the first time its class is used rather than
				// from that list.
				for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
					String v = e == XmlPullParser.START_TAG && "dbname".equals(p.getName())
							? p.getAttributeValue(null, "value") : null;
					if (v != null && v.trim().length() > 0) {
						name = v.trim();
						break;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.d("LitePal", "no usable assets/litepal.xml, database \"litepal\": " + e);
		}
		return name.endsWith(".db") ? name : name + ".db";
	}

	private static List<Field> columns(Class<?> modelClass) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : modelClass.getDeclaredFields()) {
			int m = f.getModifiers();
			// Only int and String fields become columns here. LitePal 1.x also maps other types
			// such as long, boolean, double and Date, which this stub silently leaves unsaved.
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	/** 模型只用到 int 和 String 字段 */
	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == int.class) return "INTEGER";
		return null;
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) values.putNull(key);
		else if (v instanceof Integer) values.put(key, (Integer) v);
		else values.put(key, (String) v);
	}

	private static void read(Object row, Field f, Cursor c, int i) throws IllegalAccessException {
		if (f.getType() == int.class) f.setInt(row, c.getInt(i));
		else f.set(row, c.getString(i));
	}
}
