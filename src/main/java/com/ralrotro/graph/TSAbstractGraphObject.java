package com.ralrotro.graph;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The base of graph objects: identifier, tag, user object and utility
 * object.
 */
public abstract class TSAbstractGraphObject implements TSGraphObject
{
    /**
     * The source of identifiers.
     */
    private static final AtomicLong nextID = new AtomicLong(1);

    /**
     * The identifier of this object.
     */
    private final long id = nextID.getAndIncrement();

    /**
     * The tag of this object.
     */
    private Object tag;

    /**
     * The user object of this object.
     */
    private Object userObject;

    /**
     * The utility object of this object.
     */
    private Object utilityObject;


    /**
     * Returns the identifier of this object. Objects created later have
     * larger identifiers.
     *
     * @return the identifier.
     */
    public long getID()
    {
        return this.id;
    }


    /**
     * Tells whether this object is owned.
     *
     * @return true if <code>getOwner()</code> is not null.
     */
    public boolean isOwned()
    {
        return getOwner() != null;
    }


    /**
     * Returns the tag of this object.
     *
     * @return the tag, or null if none was set.
     */
    public Object getTag()
    {
        return this.tag;
    }


    /**
     * Sets the tag of this object.
     *
     * @param tag  the new tag.
     */
    public void setTag(Object tag)
    {
        this.tag = tag;
    }


    /**
     * Returns the tag as a string, or the identifier if no tag was set.
     *
     * @return the tag as a string.
     */
    public String getTagString()
    {
        return (this.tag != null) ? this.tag.toString() : String.valueOf(this.id);
    }


    /**
     * Returns the user object of this object.
     *
     * @return the user object, or null if none was set.
     */
    public Object getUserObject()
    {
        return this.userObject;
    }


    /**
     * Sets the user object of this object.
     *
     * @param userObject  the new user object.
     */
    public void setUserObject(Object userObject)
    {
        this.userObject = userObject;
    }


    /**
     * Attaches a utility object to this object.
     *
     * @param utilityObject  the utility object.
     */
    public void setUtilityObject(Object utilityObject)
    {
        this.utilityObject = utilityObject;
    }
}
