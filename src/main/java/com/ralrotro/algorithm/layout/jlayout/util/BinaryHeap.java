package com.ralrotro.algorithm.layout.jlayout.util;

import java.util.Comparator;

/**
 * BinaryHeap implements a binary heap of fixed capacity, ordered by the
 * comparator given to the constructor. The methods of this class allow for the
 * following operations:
 * <ul>
 * <li> The capacity is given through the constructor and is never grown.
 * <li> Push method to add an object to the heap.
 * <li> Pop the first object from the heap, the one the comparator orders first.
 * <li> Peek method allows you to look at the first object on the heap 
 *      without removing it.
 * <li> boolean method isEmpty() checks whether this heap currently holds no 
 *      objects in it.
 * </ul>
 * <h4> Note on strict typedness</h4>
 * The BinaryHeap code itself does not check for the dynamic type of the
 * arguments it is given.
 */
public class BinaryHeap {
    
    // Array to hold heap values
    
    private Object heap [];
    
    // Comparator to be used for comparing elements  
    
    private Comparator comparator;

    // The current number of elements on the heap, which is also the index
    // of the next empty element.
    // It is initially 0, incremented in push and decremented in pop.
    
    private int size;
    
    /**
     * Declares the maximum number of elements the heap can hold.
     */
    private int capacity;
    
    ////////////////////////////////////////
    //////// Constructors 
    ////////////////////////////////////////
    
    /**
     * 
     * @param capacity Declares the maximum number of elements to be pushed
     *                 on the heap.
     * @param comparator Comparator that defines the order of the objects to be pushed. 
     */

    public BinaryHeap(int capacity, Comparator comparator)    {

        // The capacity is fixed here and push never grows the array. Pushing more than capacity
        // elements throws ArrayIndexOutOfBoundsException.
        this.capacity = capacity;
        this.comparator = comparator;
        
        // The heap starts empty.
        
        this.size = 0;
        
        // Initialize the heap
        
        this.heap = new Object [this.capacity];
    
    }
    
    ////////////////////////////////////////
    //////// Public Methods 
    ////////////////////////////////////////

    /**
     * This method pushes the newValue object onto the heap, thereby placing it to
     * a position corresponding to its order.
     *    
     * @param newValue object to add to the heap
     */
    
    public void push(Object newValue)    {


        // The new element starts in the first free slot, whose index is size.
        final int nindex = this.size;
        
        int i;
        int p;
                
        // Walk up from the new last slot, moving parents down
        // while the new value orders before them.
        
        for (i = nindex; i > 0; i = p)    {
            
            // index of the parent
            
            p = (i+1)/2 - 1;
            
            // The parent of slot i is (i+1)/2 - 1, so slots 1 and 2 share parent 0 and slots 3 and
            // 4 share parent 1. The walk stops at an equal element, so a new element never passes
            // one that compares equal.
            if (!lessThan(newValue, this.heap[p]))    {    
                break;
            }
            
            // Move the parent down
            
            this.heap[i] = this.heap[p];

        }
        
        // Every parent that ordered after the new value has moved one level down. i is the hole
        // left for the new value.
        this.heap[i] = newValue;
        ++this.size;
        

    }
    
    /**
     * 
     * @return the first object on the heap without removing it.
     */
    
    public Object peek()    {
        
        // The root is the element the comparator orders first. Callers should check isEmpty()
        // before relying on it.
        return this.heap[0];
    
    }
    
    /**
     *
     * Checks whether the BinaryHeap holds any elements. 
     * 
     * @return boolean
     */

    
    public boolean isEmpty()    {

        return (this.size == 0);

    }
    
    /**
     * Takes the first object from the heap, returns it and shifts elements to maintain 
     * the heap condition
     * 
     * @return the first element on the heap, which is removed.
     */
        
    public Object pop()    {

        // Callers must check isEmpty() first, because size is decremented without a check.
        final Object answer = this.heap[0];
        
        --this.size;            
        // end is now the index of the last element. It is sifted down from the root through a
        // moving hole instead of by swaps.
        final int end = this.size;
        
        // Sift the last element down from the root
                
        if (end > 0) {
            
            int i = 0;
            
        hneu:
            
            for (;;)    {

    
            	// The left child of slot i is (i+1)*2 - 1, which is 2i+1. For example, slot 0 has
            	// children 1 and 2. Slots from end onward are outside the heap.
            	int j = (i+1) * 2 - 1;
                
                if (j >= end)
                    break hneu;
                
                int k;
                
                // Take the right child if it orders before the left one
                
                if (((k = j+1) < end) && lessThan(this.heap[k], this.heap[j]))    {
                     j = k;
                }
                
                // Move the child up while it orders before the last element
                
                if (lessThan(this.heap[j], this.heap[end]))    {
                    
                    // The child that orders first moves up into the hole, and the hole moves down
                    // to that child's slot.
                    this.heap[i] = this.heap[j];
                    i = j;

                } else {
                    
                    break hneu;
                    
                }
                
            
            }
            
            // Put the last element into the freed slot
            
            heap[i] = heap[end];
                
        }
        
        return answer;


    }
    
           
    /**
     *    
     * @param val1 first value to compare
     * @param val2 second value to compare
     * @return true if the comparator orders val1 before val2.
     */
    
    private boolean lessThan(Object val1, Object val2) {

        // The order comes entirely from the comparator. A negative result means val1 comes first.
        return (comparator.compare(val1, val2) < 0);

    }
    
}
