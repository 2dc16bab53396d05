package com.ralrotro.algorithm.layout.jlayout.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Unique queue is a data structure that contains unique items. It is implemented
 * using a linked list to store the items in order along with a hashset to provide
 * a fast search for items in the queue.
 * 
 */
public class UniqueQueue {

    private LinkedList items = new LinkedList ();
    /**
     * A value is in members exactly while it is in items. Items need consistent equals and
     * hashCode for duplicates to be caught.
     */
    private Set members = new HashSet ();

    /**
     * Constructs an empty queue.
     */
    public UniqueQueue () {
    }
    
    /**
     * Constructs a queue containing unique members of the given collection.
     * 
     * @param collection objects to add to the queue
     */
    public UniqueQueue (Collection collection) {
        this ();
        enqueueAll (collection);
    }
    
    /**
     * Adds the given value to the end of the list unless it is already in the
     * queue.
     * 
     * @param value object to add to queue
     */
    public void enqueue (Object value) {
        // A duplicate is dropped, and the copy already queued keeps its position.
        if ( ! members.contains (value)) {
            members.add (value);
            items.addLast (value);
        }
    }

    /**
     * For each element in the collection, adds the element to the end of the
     * queue unless it is already in the queue.
     * 
     * @param collection collection of objects to add to queue
     */
    public void enqueueAll (Collection collection) {
        for (Iterator iter = collection.iterator (); iter.hasNext (); ) {
            enqueue (iter.next ());
        }
    }

    /**
     * Removes the first item from the queue and returns it.
     * 
     * @return Object removed from the queue
     */
    public Object dequeue () {
        // On an empty queue, removeFirst throws NoSuchElementException. Once dequeued, a value can
        // be enqueued again.
        Object value = items.removeFirst ();
        members.remove (value);
        return (value);
    }

    /**
     * Determines whether the queue is empty.
     * 
     * @return boolean true if queue is empty, false otherwise
     */
    public boolean isEmpty () {
        return (items.isEmpty ());
    }

    /**
     * Clears the data of this queue.
     */
    public void clear () {
        // Both collections are cleared together so they stay in step.
        items.clear ();
        members.clear ();
    }
    
}
