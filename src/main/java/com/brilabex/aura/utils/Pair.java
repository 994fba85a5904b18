/*
 * An immutable pair whose equality compares both values with Objects.equals, nulls allowed, and
 * whose hash is computed once.
 */
package com.brilabex.aura.utils;

import java.util.Objects;

public class Pair<T, U>
{
	private final T first;
	private final U second;
	private final transient int hash;

	public Pair(T first, U second)
	{
		this.first = first;
		this.second = second;
		// Example: hashes 2 and 5 give 31*2+5 = 67; a null side adds 0.
		hash = (this.first == null ? 0 : 31 * this.first.hashCode()) + (this.second == null ? 0 : this.second.hashCode());
	}

	public T getFirst()
	{
		return first;
	}

	public U getSecond()
	{
		return second;
	}

	@Override
	public int hashCode()
	{
		return hash;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> other = (Pair<?, ?>) o;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}
}
