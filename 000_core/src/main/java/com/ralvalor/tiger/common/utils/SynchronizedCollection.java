/*
 * Wraps a collection so that add, remove, size, iteration and removeAll all lock on the wrapper.
 * Iterators walk a copy taken under the lock.
 */
package com.ralvalor.tiger.common.utils;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * 线程安全的集合。迭代的是当时内容的副本，所以迭代中可以修改集合。
 */
public class SynchronizedCollection<E> extends AbstractCollection<E> {

	private final Collection<E> collection;

	protected SynchronizedCollection(Collection<E> collection) {
		this.collection = collection;
	}

	/**
	 * The collection is wrapped, not copied, so changes made to it directly bypass this lock.
	 */
	public static <E> SynchronizedCollection<E> decorate(Collection<E> collection) {
		return new SynchronizedCollection<E>(collection);
	}

	@Override
	public synchronized boolean add(E e) {
		return collection.add(e);
	}

	@Override
	public synchronized boolean remove(Object o) {
		return collection.remove(o);
	}

	@Override
	public synchronized int size() {
		return collection.size();
	}

	@Override
	public synchronized Iterator<E> iterator() {
		// Removing through this iterator changes only the copy, not the wrapped collection.
		return new ArrayList<E>(collection).iterator();
	}

	/**
	 * 取出全部内容并清空
	 */
	public synchronized Collection<E> removeAll() {
		// The copy and the clear run under one lock, so no add can land between them and be lost.
		Collection<E> result = new ArrayList<E>(collection);
		collection.clear();
		return result;
	}
}
