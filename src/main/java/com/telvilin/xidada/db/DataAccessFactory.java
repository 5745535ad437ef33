/*
 * Creates a new DataAccessBroker on each call; no instance is shared or cached.
 */
package com.telvilin.xidada.db;

import android.content.Context;

public class DataAccessFactory {
	public static DataAccessBroker Instance(Context ctx){		
	    DataAccessBroker dab = new DataAccessBroker(ctx);
	    return dab;
	}
}
