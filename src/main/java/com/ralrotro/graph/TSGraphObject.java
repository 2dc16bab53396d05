package com.ralrotro.graph;

/**
 * The common interface of graph objects: graphs, nodes, edges and the
 * objects that belong to them.
 */
public interface TSGraphObject
{
    /**
     * Returns the identifier of this object, unique among all graph objects.
     *
     * @return the identifier.
     */
    public long getID();


    /**
     * Returns the object that owns this object, for example the graph of a
     * node or edge.
     *
     * @return the owner, or null if this object is not owned.
     */
    public TSGraphObject getOwner();


    /**
     * Returns the graph manager this object belongs to.
     *
     * @return the graph manager, or null if there is none.
     */
    public TSGraphManager getOwnerGraphManager();


    /**
     * Tells whether this object is owned.
     *
     * @return true if <code>getOwner()</code> is not null.
     */
    public boolean isOwned();


    /**
     * Returns the tag of this object.
     *
     * @return the tag, or null if none was set.
     */
    public Object getTag();


    /**
     * Returns the tag of this object as a string.
     *
     * @return the tag as a string.
     */
    public String getTagString();


    /**
     * Returns the user object of this object.
     *
     * @return the user object, or null if none was set.
     */
    public Object getUserObject();


    /**
     * Attaches a utility object to this object.
     *
     * @param utilityObject  the utility object.
     */
    public void setUtilityObject(Object utilityObject);
}
