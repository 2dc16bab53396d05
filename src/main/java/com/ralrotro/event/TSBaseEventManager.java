package com.ralrotro.event;

/**
 * The event manager of a drawing graph manager. The layout switches event
 * firing off while it changes the graphs.
 */
public class TSBaseEventManager {

    // Whether events are fired.
    private boolean firingEvents = true;

    /**
     * Tells whether this manager fires events.
     *
     * @return true if events are fired.
     */
    public boolean isFiringEvents() {
        return this.firingEvents;
    }

    /**
     * Switches event firing on or off.
     *
     * @param fireEvents true to fire events.
     */
    public void setFireEvents(boolean fireEvents) {
        this.firingEvents = fireEvents;
    }
}
