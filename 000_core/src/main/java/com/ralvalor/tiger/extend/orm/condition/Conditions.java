/*
 * Factory of Condition objects that wrap Hibernate restrictions or orders. The dao's
 * createCriteria calls appendTo on each one, passing withOrder false for count queries. Orders are
 * then dropped while restrictions still apply.
 */
package com.ralvalor.tiger.extend.orm.condition;

import com.ralvalor.tiger.extend.orm.Condition;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 查询条件工厂
 */
public final class Conditions {

	private Conditions() {
	}

	/**
	 * 限制条件
	 */
	static final class CriterionCondition implements Condition {
		private final Criterion criterion;

		CriterionCondition(Criterion criterion) {
			this.criterion = criterion;
		}

		/**
		 * Adds the restriction whatever withOrder is, so counts and pages filter the same rows.
		 */
		public void appendTo(Criteria criteria, boolean withOrder) {
			criteria.add(criterion);
		}
	}

	/**
	 * 排序条件
	 */
	static final class OrderCondition implements Condition {
		private final Order order;

		OrderCondition(Order order) {
			this.order = order;
		}

		/**
		 * Orders are skipped on count queries, which only project a row count.
		 */
		public void appendTo(Criteria criteria, boolean withOrder) {
			if (withOrder) {
				criteria.addOrder(order);
			}
		}
	}

	public static Condition eq(String property, Object value) {
		return new CriterionCondition(Restrictions.eq(property, value));
	}

	public static Condition ne(String property, Object value) {
		return new CriterionCondition(Restrictions.ne(property, value));
	}

	public static Condition like(String property, String value) {
		// MatchMode.ANYWHERE wraps the value in % on both sides, so "ab" matches "xaby".
		return new CriterionCondition(Restrictions.like(property, value, MatchMode.ANYWHERE));
	}

	public static Condition in(String property, Collection<?> values) {
		return new CriterionCondition(Restrictions.in(property, values));
	}

	public static Condition in(String property, Object[] values) {
		return new CriterionCondition(Restrictions.in(property, values));
	}

	public static Condition isNull(String property) {
		return new CriterionCondition(Restrictions.isNull(property));
	}

	public static Condition ge(String property, Object value) {
		return new CriterionCondition(Restrictions.ge(property, value));
	}

	public static Condition le(String property, Object value) {
		return new CriterionCondition(Restrictions.le(property, value));
	}

	public static Condition eqProperty(String property, String otherProperty) {
		return new CriterionCondition(Restrictions.eqProperty(property, otherProperty));
	}

	public static Condition neProperty(String property, String otherProperty) {
		return new CriterionCondition(Restrictions.neProperty(property, otherProperty));
	}

	/**
	 * 任一限制条件成立
	 */
	public static Condition or(Condition... conditions) {
		// Accepts only restriction conditions: an asc or desc condition fails the cast with
		// ClassCastException. Example: or(eq("a", 1), eq("b", 2)) gives a = 1 or b = 2.
		Disjunction disjunction = Restrictions.disjunction();
		for (Condition condition : conditions) {
			disjunction.add(((CriterionCondition) condition).criterion);
		}
		return new CriterionCondition(disjunction);
	}

	public static Condition asc(String property) {
		return new OrderCondition(Order.asc(property));
	}

	public static Condition desc(String property) {
		return new OrderCondition(Order.desc(property));
	}
}
