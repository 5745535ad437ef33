/*
 * Wraps an Android SQLite database, reached through DataAccessFactory.Instance(context) as a
 * DataAccessBroker with read (dbR) and write (dbW) handles, behind static query and write helpers.
 * Reads turn each result column into entity data by looking its name up in the entity's table
 * schema and choosing the Cursor getter from that column's DataType. Writes build UPDATE, INSERT
 * and DELETE text from the schema's key and value columns with ? placeholders. Overloads taking a
 * Context open a broker and close it in finally, and many of them log failures and return a
 * default. Overloads taking a broker leave its lifetime and exceptions to the caller, which lets
 * the list writers run many rows inside one transaction.
 */
package com.telvilin.xidada.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds no fields; the synchronized members all lock on this class object.
 */
public final class DataAccess {

	/**
	 * Produces a fresh random UUID string, 36 characters with hyphens; it needs no Context and
	 * touches no database.
	 */
	public static String getId() {
		return UUID.randomUUID().toString();
	}
	
	
	/**
	 * Returns the integer in the first column of the first row, typically a count(*) result, or 0
	 * when the query yields no rows or fails.
	 */
	public static int getCount(Context context, String sqlString){
		
		int iCount = 0;
		DataAccessBroker broker = null;
		Cursor cursor = null;
		try {
			broker = DataAccessFactory.Instance(context);
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();
			
			// Without this guard, getInt on an empty cursor would throw; here an empty result
			// gives 0 without going through the catch.
			if(cursor.getCount()>0)
				iCount = cursor.getInt(0);

 
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			// The null checks cover a failure in Instance or rawQuery before the variable was
			// assigned.
			if (cursor != null)
				cursor.close();
			if (broker != null)
				broker.close();
		}    
		
		return iCount;
	}
	
	/// 判斷是否存在資料
	public static boolean exist(Context context, String sqlString){
		// True only when the first column of the first row is a positive integer, so a count of 3
		// gives true and 0 gives false. An empty result makes getInt throw, and the catch turns
		// that into false.
		int iCount = 0;
		DataAccessBroker broker = null;
		Cursor cursor = null;
		try {
			broker = DataAccessFactory.Instance(context);
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();

			iCount = cursor.getInt(0);
			
			if(iCount>0)
				return true;
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			if (broker != null)
				broker.close();
		}    
		
		return false;
	}
	
	
	/**
	 * Returns the first column of the first row as a string. It returns null when the query fails
	 * or has no rows, because getString on an empty cursor throws and sID stays null. Unlike
	 * getId(), this overload reads the database.
	 */
	public static String getId(Context context, String sqlString){
		
		String sID  = null;
		DataAccessBroker broker = null;
		Cursor cursor = null;
		try {
			broker = DataAccessFactory.Instance(context);
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();
			
			sID = cursor.getString(0);	 
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			if (broker != null)
				broker.close();
		}    
		
		return sID;
	}

	//----------------------------------
	// SELECT CLASS TO
	//----------------------------------
	public static <T extends EntityBase> ArrayList<T> SelectAll(Class<T> classname,Context context) {	
		// A throwaway instance is made only to reach its schema for the table name. The class
		// needs an accessible no-argument constructor for newInstance. The query then runs through
		// Select, which opens its own broker and passes row-mapping failures on to the caller.
		T item = null;
		try {
			item = classname.newInstance();
		} catch (IllegalAccessException e) {
			Log.d("DataAccess", e.getMessage() + e.getStackTrace());
		} catch (InstantiationException e) {
			Log.d("DataAccess", e.getMessage() + e.getStackTrace());
		}

		String sSQL = "SELECT * FROM "
				+ item.GetOringTableSchema().GetTableName();
		return Select(classname, context, sSQL);
	}	
	
	/**
	 * Like getCount but without the empty-row guard: an empty result makes getInt throw, which is
	 * logged and also yields 0.
	 */
	public static int SelectCount(Context context,String sSQL){
		DataAccessBroker broker = null;
		Cursor cursor = null;
		int iCount = 0;
		
		try {
			broker = DataAccessFactory.Instance(context);
			cursor = broker.dbR().rawQuery(sSQL, null);
			cursor.moveToFirst();
			iCount = cursor.getInt(0);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			if (broker != null)
				broker.close();
		}
		
		return iCount;
	}
	
	/**
	 * sSQL follows the table name after one space, so it holds a clause. For table t and sSQL
	 * "WHERE age>30" the query is "SELECT count(*) FROM t WHERE age>30"; an empty sSQL counts
	 * every row.
	 */
	public static <T extends EntityBase> int SelectCount(Class<T> classname,Context context,String sSQL) {	
		T item = null;
		try {
			item = classname.newInstance();
		} catch (IllegalAccessException e) {
			Log.d("DataAccess", e.getMessage() + e.getStackTrace());
		} catch (InstantiationException e) {
			Log.d("DataAccess", e.getMessage() + e.getStackTrace());
		}
	
		String sqlString = "SELECT count(*) FROM " + item.GetOringTableSchema().GetTableName() + " "+ sSQL;
		
		DataAccessBroker broker = null;
		Cursor cursor = null;	
		int iCount = 0;
		
		try {
			broker = DataAccessFactory.Instance(context);
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();
			iCount = cursor.getInt(0);
			 
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			if (broker != null)
				broker.close();
		}
		
		return iCount;
	}

	/**
	 * The entity serves as an example: WhereBuilder turns it into the WHERE text and parameters,
	 * and the query runs on a broker opened and closed for this call.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(
			Class<T> classname, Context context, T item) {
		WhereBuilder wb = new WhereBuilder(item);
		return Select(classname, context, wb);
	}
	
	/**
	 * Runs on a caller-owned broker, which stays open afterwards; the Context is not used on this
	 * path.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(
			Class<T> classname, Context context, T item,DataAccessBroker broker) {
		WhereBuilder wb = new WhereBuilder(item);
		return Select(classname, context, wb,broker);
	}

	/**
	 * Passes the builder's Parameters list as bind arguments, which sends the core Select down its
	 * bound rawQuery path.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(
			Class<T> classname, Context context, WhereBuilder wb) {
		return Select(classname, context, wb.GetSQLString(), wb.Parameters);
	}
	
	public static <T extends EntityBase> ArrayList<T> Select(
			Class<T> classname, Context context, WhereBuilder wb,DataAccessBroker broker) {
		return Select(classname, broker, wb.GetSQLString(),wb.Parameters);
	}
	
	/**
	 * Returns the first matching row or null; all matches are still read and mapped before the
	 * first is taken.
	 */
	public static <T extends EntityBase> T SelectSingle(Class<T> classname,
			Context context, T item) {
		T returnItem = null;
		ArrayList<T> items = Select(classname, context, item);
		if (items != null && items.size() > 0)
			returnItem = items.get(0);
		return returnItem;
	}
	
	public static <T extends EntityBase> T SelectSingle(Class<T> classname,
			Context context, T item,DataAccessBroker broker) {
		T returnItem = null;
		ArrayList<T> items = Select(classname, context, item,broker);
		if (items != null && items.size() > 0)
			returnItem = items.get(0);
		return returnItem;
	}
	
	public static <T extends EntityBase> T SelectSingle(Class<T> classname,
			Context context, WhereBuilder wb) {
		T returnItem = null;
		ArrayList<T> items = Select(classname, context, wb);
		if (items != null && items.size() > 0)
			returnItem = items.get(0);
		return returnItem;
	}

	/**
	 * A null parameter list makes the core Select run sqlString as complete SQL with no bind
	 * arguments.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(
			Class<T> classname, Context context, String sqlString) {
		return Select(classname, context, sqlString, null);
	}
	
	/**
	 * The broker is closed in finally. There is no catch, so the RuntimeException from the core
	 * Select reaches the caller.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(Class<T> classname,Context context,
			String sqlString, ArrayList<String> parameters){
		ArrayList<T> items = new ArrayList<T>();
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		try{
			items = Select(classname,broker, sqlString, parameters);
		}finally{
			broker.close();
		}
		return items;
	}

	/**
	 * Maps every row to a new T. Column names are captured once; then, for each row, each name is
	 * looked up in the schema, its DataType picks the getter, and SetData stores the value. Reads
	 * go through dbW. With null parameters, a null broker or write handle gives an empty list
	 * instead of a query.
	 */
	public static <T extends EntityBase> ArrayList<T> Select(Class<T> classname,
			DataAccessBroker broker, String sqlString, ArrayList<String> parameters) {
		ArrayList<T> items = new ArrayList<T>();
		
		Cursor cursor = null;
		// The list becomes the String[] that fills the ? placeholders in order.
		if (parameters != null) {
			cursor = broker.dbW().rawQuery(sqlString,
					parameters.toArray(new String[parameters.size()]));
		} else {
			if (broker == null || broker.dbW() == null)
				return items;
			cursor = broker.dbW().rawQuery(sqlString, null);
		}

		// Names are read once in result order, so index i in the row loop matches list entry i.
		int colCount = cursor.getColumnCount();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < colCount; i++) {
			list.add(cursor.getColumnName(i));
		}

		// The try wraps the whole loop, so any failure ends the loop and reaches the caller.
		try {
			cursor.moveToFirst();
			Log.d("DataAccess", "Total records:" + cursor.getCount());
			// After the last row, moveToNext leaves the position equal to the count, which ends
			// the loop. On an empty result, moveToFirst leaves position 0 against a count of 0, so
			// no entity is created.
			while (cursor.getPosition() != cursor.getCount()) {
				// A reflection failure here ends the whole loop through the catch below.
				T t = classname.newInstance();
				for (int i = 0; i < colCount; i++) {
					ColumnInfo info = t.GetOringTableSchema()
							.GetColumnInfoByName(list.get(i));
					Object obj = null;
					// int, Integer and boolean all come back as Integer, so a boolean is stored as
					// 0 or 1. None of the branches in the following chain match these types, so
					// obj keeps that Integer.
					if (info.DataType.equalsIgnoreCase("int")||info.DataType.equalsIgnoreCase("Integer")
							||info.DataType.equalsIgnoreCase("boolean")) {
						obj = cursor.getInt(i);
					}
					if (info.DataType.equalsIgnoreCase("long")) {
						obj = cursor.getLong(i);
					} else if (info.DataType.equalsIgnoreCase("double")) {
						obj = cursor.getDouble(i);
					} else if (info.DataType.equalsIgnoreCase("float")) {
						obj = cursor.getFloat(i);
					} else if (info.DataType.equalsIgnoreCase("string")) {
						obj = cursor.getString(i);
					} else if (info.DataType.equalsIgnoreCase("datetime")) {

						// Dates are stored as text: day name, month name, day, year, time and
						// zone. Locale.US makes the English day and month names parse on any
						// device locale. A string that does not match throws ParseException, which
						// the outer catch passes on to the caller.
						SimpleDateFormat format = new SimpleDateFormat(
								"E MMM dd yyyy HH:mm:ss z", Locale.US);
						String d = cursor.getString(i);
						java.util.Date date = format.parse(d);
						obj = date;
					}

					// A DataType outside the handled names leaves obj null for SetData. A SQL NULL
					// reads as 0 from the numeric getters and as null from getString.
					t.SetData(list.get(i), obj);
				}
				items.add(t);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			// Exceptions with a null message are not logged. No partial list is returned.
			if (ex.getMessage() != null)
				Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			throw new RuntimeException(ex);
		}finally{
			// Only the cursor is closed; the broker belongs to the caller.
			cursor.close();
		}
		
		return items;
	}
	
	/**
	 * Maps only the first row to a T, or returns null when there are no rows. Column names are
	 * upper-cased before the schema lookup, unlike in Select. Only int, Integer, double, float,
	 * string and datetime are converted; any other DataType passes null to SetData.
	 */
	public static <T extends EntityBase> T Select1(Class<T> classname,
			Context context, String sqlString) {
		T t = null;
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		java.util.Date date = null;
		Cursor cursor = null;

		try {
			cursor = broker.dbR().rawQuery(sqlString, null);
			int colCount = cursor.getColumnCount();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < colCount; i++) {
				list.add(cursor.getColumnName(i).toUpperCase());
			}

			cursor.moveToFirst();

			// only the first row is read
			while (cursor.getPosition() != cursor.getCount())
            {
                t = classname.newInstance();
				for (int i = 0; i < colCount; i++) {
					ColumnInfo info = t.GetOringTableSchema()
							.GetColumnInfoByName(list.get(i));
					Object obj = null;
					if (info.DataType.equalsIgnoreCase("int")||info.DataType.equalsIgnoreCase("Integer")) {
						obj = cursor.getInt(i);
					} else if (info.DataType.equalsIgnoreCase("double")) {
						obj = cursor.getDouble(i);
					} else if (info.DataType.equalsIgnoreCase("float")) {
						obj = cursor.getFloat(i);
					} else if (info.DataType.equalsIgnoreCase("string")) {
						obj = cursor.getString(i);
					} else if (info.DataType.equalsIgnoreCase("datetime")) {
						SimpleDateFormat format = new SimpleDateFormat(
								"E MMM dd yyyy HH:mm:ss z", Locale.US);
						String d = cursor.getString(i);
						date = format.parse(d);
						obj = date;
					}
					t.SetData(list.get(i), obj);
				}
				break;
			}
		} catch (Exception ex) {
			// As in Select, a failure reaches the caller instead of a partly filled entity.
			if (ex.getMessage() != null)
				Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			throw new RuntimeException(ex);
		}finally{
			if (cursor != null)
				cursor.close();
			// The broker was opened here, so it is closed here after the cursor, whether mapping
			// succeeded or threw.
			broker.close();
		}		
		return t;
	}

	/*
	 * Get the table key field and content
	 * */
	public static Map<String , String> Select (Context context,String sqlString)
	{
		// Builds a set-like map: each first-column value becomes a key mapped to "true". Duplicate
		// values collapse into one entry, and a SQL NULL becomes a null key. A failure part way
		// through returns the entries read so far.
		Map<String, String> items = new HashMap<String, String>();
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		
		try {
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();

			while (cursor.getPosition() != cursor.getCount())
            {
                items.put(cursor.getString(0),"true");
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}		
		return items;
	}
	
	/*
	 * Get single value by query table	 
	 * @return String
	 * */
	public static String getValByKey (Context context,String sqlString)
	{
	       
         // Returns the first column of the first row, or null when there are no rows or the query
         // fails.
         String val = null;
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		
		try {
			cursor = broker.dbR().rawQuery(sqlString, null);
			cursor.moveToFirst();

			if (cursor.getPosition() != cursor.getCount())
            {                
				val = cursor.getString(0);				
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}		
		return val;
	}
	/**
	 * The same read on a caller-owned broker through dbW, which stays open. rawQuery sits outside
	 * the try, so a query error reaches the caller, while a read error is only logged.
	 */
	public static String getValByKey(DataAccessBroker broker,String sqlString)
	{
		Cursor cursor = broker.dbW().rawQuery(sqlString, null);
		String val = null;		
		try {
			cursor.moveToFirst();
			if (cursor.getPosition() != cursor.getCount())
            {
				val = cursor.getString(0);				
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			cursor.close();
		}		
		return val;
	}
	
	/**
	 * Replaces the trailing comma with a space and appends fromSQL, so fromSQL starts with FROM.
	 * For fields {"a","b"} and "FROM t WHERE id=1" the query is "SELECT a,b FROM t WHERE id=1".
	 * Only the first row is read.
	 */
	public static Map<String , String> Select1  (Context context,String fromSQL, String [] fields)
	{
		Map<String, String> keys = new HashMap<String, String>();
		
		if (fields == null) return keys;
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("SELECT ");
		for( int i= 0;i<fields.length;i++) 
		{
			strBuff.append(fields[i]);
			strBuff.append(",");
		}		
		int len = strBuff.length();
		strBuff.replace(len-1, len, " ");
		strBuff.append(fromSQL);	
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		
		try {
			cursor = broker.dbR().rawQuery(strBuff.toString(), null);
			cursor.moveToFirst();

			if (cursor.getPosition() != cursor.getCount())
            {
				for( int i= 0;i<fields.length;i++) 
				{
			       // Result column i is stored under fields[i] exactly as passed, including any
			       // alias text in that string.
			       keys.put(fields[i], cursor.getString(i));
				}
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}		
		return keys;
	}
	
	/**
	 * Like the fields form of Select1 but with DISTINCT and every row: each row gets its own
	 * HashMap, added in cursor order. A mid-way failure returns the rows already collected.
	 */
	public static  List<Map<String , String>> SelectList (Context context,String fromSQL, String [] fields)
	{
		List<Map<String, String>> keyList = new ArrayList<Map<String,String>>();
		if (fields == null) return keyList;
		
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("SELECT DISTINCT ");
		for( int i= 0;i<fields.length;i++) 
		{
			strBuff.append(fields[i]);
			strBuff.append(",");
		}		
		
		int len = strBuff.length();
		strBuff.replace(len-1, len, " ");
		strBuff.append(fromSQL);	
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		Map<String, String> keys = null;
		
		try {
			cursor = broker.dbR().rawQuery(strBuff.toString(), null);
			cursor.moveToFirst();
			while (cursor.getPosition() != cursor.getCount())
            {
				keys = new HashMap<String, String>();
				for( int i= 0;i<fields.length;i++) 
				{
					keys.put(fields[i], cursor.getString(i));
				}
				keyList.add(keys);
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}
		return keyList;
	}
	
	/**
	 * The first column becomes the key and the second the value, so fields needs at least two
	 * entries. A later row with the same key replaces the earlier value.
	 */
	public static Map<String , String> SelectMultiInstance ( Context context,String fromSQL, String [] fields)
	{
		Map<String, String> keys = new HashMap<String, String>();		
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("SELECT DISTINCT ");
		for( int i= 0;i<fields.length;i++) 
		{
			strBuff.append(fields[i]);
			strBuff.append(",");
		}		
		int len = strBuff.length();
		strBuff.replace(len-1, len, " ");
		strBuff.append(fromSQL);	
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		
		try {
			cursor = broker.dbR().rawQuery(strBuff.toString(), null);
			cursor.moveToFirst();
			while (cursor.getPosition() != cursor.getCount())
            {								
			     keys.put(cursor.getString(0), cursor.getString(1));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}
		return keys;
	}
 
	/**
	 * fromSQL follows field with no space, so it begins with one: field "name" and " FROM t" give
	 * "SELECT DISTINCT name FROM t". A null field returns null.
	 */
	public static String[] SelectStringList(Context context, String fromSQL, String field) {
		DataAccessBroker broker = null;
		String[] res = null;

		if (null == field)
			return res;

		StringBuffer strBuff = new StringBuffer();

		strBuff.append("SELECT DISTINCT ");
		strBuff.append(field);
		strBuff.append(fromSQL);

		broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;

		try {
			cursor = broker.dbR().rawQuery(strBuff.toString(), null);
			int len = cursor.getCount();

			// Slot 0 is a blank entry and the rows fill slots 1..count. For example, 3 distinct
			// values give an array of length 4. A failing query leaves res null.
			res = new String[len + 1];
			res[0] = " ";	// first entry is a blank placeholder

			cursor.moveToFirst();
			int i = 1;
			// i runs one ahead of the cursor position because of the blank slot.
			while (cursor.getPosition() != len) {
				res[i] = cursor.getString(0);
				cursor.moveToNext();
				i++;
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}

		return res;
	}

	/**
	 * Runs fromSQL as given and collects the first column of every row in cursor order, duplicates
	 * kept. The list is never null; a failure keeps the values read so far.
	 */
	public static ArrayList<String> SelectStringList(Context context,
													 String fromSQL) {
		DataAccessBroker broker = null;
		ArrayList<String> res = new ArrayList<String>();
		Cursor cursor = null;
		
		broker = DataAccessFactory.Instance(context);
		
		try {
			cursor = broker.dbR().rawQuery(fromSQL, null);
			cursor.moveToFirst();
			
			while (cursor.getPosition() != cursor.getCount()) 
            {
				res.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}
		
		return res;
	}

	/**
	 * Same as the fields form of Select1, but the LinkedHashMap keeps the entries in the order of
	 * the fields array.
	 */
	public static LinkedHashMap<String , String> Select1ByOrder  (Context context,String fromSQL, String [] fields)
	{
		LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();
		
		if (fields == null) return keys;
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("SELECT ");
		for( int i= 0;i<fields.length;i++) 
		{
			strBuff.append(fields[i]);
			strBuff.append(",");
		}		
		int len = strBuff.length();
		strBuff.replace(len-1, len, " ");
		strBuff.append(fromSQL);	
		
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;
		
		try {
			cursor = broker.dbR().rawQuery(strBuff.toString(), null);
			cursor.moveToFirst();

			if (cursor.getPosition() != cursor.getCount())
            {
				for( int i= 0;i<fields.length;i++) 
				{
			       keys.put(fields[i], cursor.getString(i));
				}
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		}finally{
			if (cursor != null)
				cursor.close();
			broker.close();
		}		
		return keys;
	}

	/**
	 * Runs fromSQL unchanged; fields only labels the result columns by position. More names than
	 * columns makes getString throw, which is logged, and the entries already put are returned.
	 */
	public static Map<String, String> Select1As (Context context, String fromSQL, String[] fields) {
		Map<String, String> values = new HashMap<String, String>();
		if (null == fields)
			return values;

		DataAccessBroker broker = DataAccessFactory.Instance(context);
		Cursor cursor = null;

		try {
			cursor = broker.dbR().rawQuery(fromSQL, null);
			cursor.moveToFirst();
			
			if (cursor.getPosition() != cursor.getCount())
	        {
				for (int i = 0; i < fields.length; i++) {
					values.put(fields[i], cursor.getString(i));
				}
			}
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
		} finally {
			if (cursor != null)
				cursor.close();
			broker.close();
		}

		return values;
	}

	//----------------------------------------------------
	// UPDATE TABLE
	//----------------------------------------------------
	public static boolean Update(Context context, EntityBase eb) {
		// Writes one entity with no transaction; any failure, including one while building the
		// statement, returns false.
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			Update(eb, broker);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		}finally{
			broker.close();
		}		
		return res;
	}		
	
	/**
	 * Runs non-query SQL through execSQL while holding the class lock, so it waits for the other
	 * synchronized writers. Update(Context, String) does the same work without the lock.
	 */
	public static synchronized boolean ExecSQL(Context context, String sql){
        DataAccessBroker broker = DataAccessFactory.Instance(context);
        boolean res = true;
        try {
            broker.dbW().execSQL(sql);
        } catch (Exception ex) {
            Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
            return false;
        } finally {
            broker.close();
        }
        return res;
    }
	
	public static boolean Update(Context context, String sql){
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			broker.dbW().execSQL(sql);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		} finally {
			broker.close();
		}		
		return res;
	}
	
	/**
	 * There is no catch, so an execSQL error propagates and true only means the statement ran; the
	 * broker stays open.
	 */
	public static boolean Update(DataAccessBroker broker, String sql){
		broker.dbW().execSQL(sql);
		return true;
	}
	
	/**
	 * args bind to the ? placeholders in order, and the broker is closed even when execution
	 * fails.
	 */
	public static boolean Update(Context context, String sql, Object [] args)
	{
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try
		{
			broker.dbW().execSQL(sql, args);
		}
		catch (Exception ex)
		{
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		} 
		finally 
		{
			broker.close();
		}		
		return res;
	}
	
	/**
	 * Caller-owned broker with no catch; the list's order is the binding order.
	 */
	public static void Update(String sql, ArrayList<Object> para, DataAccessBroker broker) {
		broker.dbW().execSQL(sql, para.toArray());
	}
	
	public static void Update(String sql, Object[] paras, DataAccessBroker broker) {
		broker.dbW().execSQL(sql, paras);
	}

	/**
	 * SET comes from the schema's value columns and WHERE from its key columns. For value columns
	 * name, age and key id on table t, the SQL is "UPDATE t SET name=? ,age=?  WHERE id=? ", bound
	 * to [name, age, id].
	 */
	public static void Update(EntityBase eb, DataAccessBroker broker) {
		String sqlString = "UPDATE "
				+ eb.GetOringTableSchema().GetTableName() + " SET "
				+ ParseSQL(eb.GetOringTableSchema().GetValueColumnInfo(), ",")
				+ " WHERE "
				+ ParseSQL(eb.GetOringTableSchema().GetKeyColumnInfo(), " AND ");

		// These loops walk the same lists in the same order as the ParseSQL calls above, so each
		// value meets its own placeholder.
		ArrayList<Object> dpc = new ArrayList<Object>();
		List<ColumnInfo> cis = eb.GetOringTableSchema().GetValueColumnInfo();
		for (ColumnInfo ci : cis) {
			dpc.add(eb.GetData(ci.ColumnName));
		}
		cis = eb.GetOringTableSchema().GetKeyColumnInfo();
		for (ColumnInfo ci : cis) {
			dpc.add(eb.GetData(ci.ColumnName));
		}
		broker.dbW().execSQL(sqlString, dpc.toArray());
	}
	
	/**
	 * Updates all entities in one transaction on one broker. setTransactionSuccessful is reached
	 * only if every Update succeeds; otherwise endTransaction rolls all of them back, and the
	 * logged exception is rethrown. A normal return is always true.
	 */
	public static synchronized <T extends EntityBase> boolean Update(Context context, List<T> ejs) throws Exception {
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			broker.dbW().beginTransaction();
			Update(ejs, broker);
			broker.dbW().setTransactionSuccessful();
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			throw ex;
		}finally {
			broker.dbW().endTransaction();
			broker.close();
		}		
		
		return res;
	}
	
	/**
	 * Has no transaction of its own and stops at the first failure, so atomicity depends on the
	 * caller.
	 */
	public static synchronized <T extends EntityBase> void Update(List<T> ejs,
			DataAccessBroker broker) {
		for (T eb : ejs) {
			Update(eb, broker);
		}
	}	
	
	//----------------------------------------------------
	// INSERT TABLE
	//----------------------------------------------------
	public static synchronized boolean Insert(Context context, EntityBase eb) {
		// Inserts one entity on its own broker; an execSQL error, such as a constraint violation,
		// is logged and returned as false.
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			Insert(eb, broker);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		}finally {
			broker.close();
		}		
		return res;
	}

	/**
	 * All inserts share one transaction and roll back together if any throws; the exception is
	 * rethrown.
	 */
	public static synchronized <T extends EntityBase> boolean Insert(
			Context context, List<T> ejs) throws Exception {
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			broker.dbW().beginTransaction();
			Insert(ejs, broker);
			broker.dbW().setTransactionSuccessful();
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			throw ex;
		}finally {
			broker.dbW().endTransaction();
			broker.close();
		}		
		
		return res;
	}

	/**
	 * Both lists use every schema column in GetAllColumnInfo order. Columns id, name, age on table
	 * t give "INSERT INTO t ( id,name,age ) VALUES( ?,?,?)", with values bound in that same order.
	 */
	public static synchronized void Insert(EntityBase eb, DataAccessBroker broker) {
		String sqlString = "INSERT INTO "
				+ eb.GetOringTableSchema().GetTableName() + " ( "
				+ ParseInsertSQL(eb.GetOringTableSchema().GetAllColumnInfo(), "") + " ) VALUES( "
				+ ParseInsertSQL(eb.GetOringTableSchema().GetAllColumnInfo(), "?") + ")";

		ArrayList<Object> dpc = new ArrayList<Object>();
		List<ColumnInfo> cis = eb.GetOringTableSchema().GetAllColumnInfo();
		for (ColumnInfo ci : cis) {			
			dpc.add(eb.GetData(ci.ColumnName));
		}
		broker.dbW().execSQL(sqlString, dpc.toArray());
	}
	
	/**
	 * The arguments are copied into a list and back to an array, keeping their order for binding.
	 */
	public static synchronized void Insert(String sql,Object[] paras,DataAccessBroker broker){
		ArrayList<Object> dpc = new ArrayList<Object>();
		for (Object obj : paras) {			
			dpc.add(obj);
		}
		broker.dbW().execSQL(sql, dpc.toArray());
	}
	
	/**
	 * Inserts one after another with no transaction of its own, stopping at the first failure.
	 */
	public static synchronized <T extends EntityBase> void Insert(List<T> ejs,DataAccessBroker broker){
		for (T eb : ejs) {
			Insert(eb, broker);
		}
	}
	
	/**
	 * With "?" each column adds "?,"; any other v is used as a prefix before each column name.
	 * Dropping the last character removes the final comma, so columns a, b give "a,b" or "?,?". An
	 * empty list gives "".
	 */
	private static synchronized String ParseInsertSQL(List<ColumnInfo> cols, String v) {
		String result = "";
		for (ColumnInfo column : cols) {
			if (v.equals("?"))
				result += "?,";
			else
				result = result + v + column.ColumnName + ",";
		}

		if (result.length() > 1)
			result = result.substring(0, result.length() - 1);

		return result;
	}

	//----------------------------------------------------
	// DELETE TABLE RECORD
	//----------------------------------------------------
	public static boolean Delete(Context context, EntityBase eb) {
		// Deletes the row whose key columns equal the entity's key values; a failure returns
		// false.
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			Delete(eb, broker);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		}finally{
			broker.close();
		}
		
		return res;
	}
	 
	/**
	 * The conditions come from WhereBuilder.AddAndCondition for the entity, not from the schema's
	 * key columns as in Delete.
	 */
	public static boolean DeleteEntity(Context context, EntityBase eb) {
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			DeleteEntity(eb, broker);
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		}finally{
			broker.close();
		}
		
		return res;
	}
	
	/**
	 * eb supplies only the table name and no condition is added, so every row of that table is
	 * deleted.
	 */
	public static boolean DeleteAllEntity(Context context, EntityBase eb) {
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			WhereBuilder wb = new WhereBuilder("DELETE FROM " + eb.GetOringTableSchema().GetTableName());
			broker.dbW().execSQL(wb.GetSQLString());
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			return false;
		}finally{
			broker.close();
		}
		
		return res;
	}
	
	/**
	 * Uses the key columns only. Keys id, ver on t give "DELETE FROM t WHERE id=?  AND ver=? ",
	 * with both values bound in that order.
	 */
	public static void Delete(EntityBase eb,DataAccessBroker broker) {
		String sqlString = "DELETE FROM "
				+ eb.GetOringTableSchema().GetTableName() + " WHERE "
				+ ParseSQL(eb.GetOringTableSchema().GetKeyColumnInfo(), " AND ");

		ArrayList<Object> dpc = new ArrayList<Object>();
		
		List<ColumnInfo> cis = eb.GetOringTableSchema().GetKeyColumnInfo();
		for (ColumnInfo ci : cis) {
			
			dpc.add(eb.GetData(ci.ColumnName));
		}
		
		broker.dbW().execSQL(sqlString, dpc.toArray());
	}
	
	/**
	 * Runs the SQL unbound; errors propagate and the broker stays open.
	 */
	public static void Delete(String sql,DataAccessBroker broker){
		broker.dbW().execSQL(sql);
	}
	
	public static void DeleteEntity(EntityBase eb,DataAccessBroker broker) {
		WhereBuilder wb = new WhereBuilder("DELETE FROM " + eb.GetOringTableSchema().GetTableName());
		wb.AddAndCondition(eb);
		broker.dbW().execSQL(wb.GetSQLString(), wb.Parameters.toArray());
	}

	/**
	 * Deletes the list in one transaction that rolls back as a whole if any delete throws. Unlike
	 * the list Insert and Update, it is not synchronized.
	 */
	public static <T extends EntityBase> boolean Delete(Context context, List<T> ejs) throws Exception {
		DataAccessBroker broker = DataAccessFactory.Instance(context);
		boolean res = true;
		try {
			broker.dbW().beginTransaction();
			Delete(ejs, broker);
			broker.dbW().setTransactionSuccessful();
		} catch (Exception ex) {
			Log.d("DataAccess", ex.getMessage() + ex.getStackTrace());
			throw ex;
		}finally {
			broker.dbW().endTransaction();
			broker.close();
		}		
		
		return res;
	}
	
	/**
	 * Applies the key-based Delete to each entity, stopping at the first failure.
	 */
	public static <T extends EntityBase> void Delete(List<T> ejs,DataAccessBroker broker){
		for (T eb : ejs) {
			Delete(eb, broker);
		}
	}
	
	/**
	 * Appends "column=? " plus v for each column, then trims v's length from the end. Columns a, b
	 * give "a=? ,b=? " with "," and "a=?  AND b=? " with " AND "; an empty list gives "".
	 */
	private static String ParseSQL(List<ColumnInfo> cols, String v) {
		String result = "";
		for (ColumnInfo column : cols) {
			result = result + column.ColumnName + "=? " + v;
		}
		if (result.length() > 1)
			result = result.substring(0, result.length() - v.length());

		return result;
	}
}
