/*
 * Does nothing: it adds no phases, its execute is empty and its canExecute always returns true.
 */
package com.vallenex.sango.strategy.main;

import com.vallenex.sango.base.strategy.BaseStrategy;

public final class NoOpStrategy extends BaseStrategy {

	public NoOpStrategy() {
	}

	@Override
	public void execute() {
	}

	@Override
	public boolean canExecute() {
		return true;
	}
}
