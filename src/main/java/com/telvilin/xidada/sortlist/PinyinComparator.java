package com.telvilin.xidada.sortlist;

import java.util.Comparator;

/**
 * 排序
 * 
 * 
 */
public class PinyinComparator implements Comparator<CartBrands> {
	
	@Override
	public int compare(CartBrands o1, CartBrands o2) {
		// Entries keyed "@" sort first and "#" last. All others sort by String.compareTo. Equal
		// keys compare equal.
		if (o1.getFirstletter().equals(o2.getFirstletter())) {
			return 0;
		} else if (o1.getFirstletter().equals("@") || o2.getFirstletter().equals("#")) {
			return -1;
		} else if (o1.getFirstletter().equals("#")
				|| o2.getFirstletter().equals("@")) {
			return 1;
		} else {
			return o1.getFirstletter().compareTo(o2.getFirstletter());
		}
	}


}
