/*
 * A ViewFlow switch listener that can also be bound to a ViewFlow.
 */
package com.game.widget;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);
}
