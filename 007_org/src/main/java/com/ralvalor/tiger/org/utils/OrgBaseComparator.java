/*
 * Orders orgs by ascending orderNum for OrgHelper.searchChildren. Orgs with equal order numbers,
 * or with both numbers missing, compare as 0.
 */
package com.ralvalor.tiger.org.utils;

import com.ralvalor.tiger.org.entity.OrgBase;

import java.util.Comparator;

public class OrgBaseComparator implements Comparator<OrgBase> {
	@Override
	public int compare(OrgBase o1, OrgBase o2) {
		// The relational operators unbox the values, so numbers are compared and not Long object
		// identities.
		if(o1.getOrderNum() != null && o2.getOrderNum() != null) {
			if(o1.getOrderNum() > o2.getOrderNum()) {
				return 1;
			} else if(o1.getOrderNum() < o2.getOrderNum()) {
				return -1;
			} else {
				return 0;
			}
		} else {
			// One without an order number comes after those that have one.
			return o1.getOrderNum() == null ? (o2.getOrderNum() == null ? 0 : 1) : -1;
		}
	}
}
