package com.ralrotro.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the RMI layout server.
 */
public interface TSRMIService extends Remote {
    /**
     * Sets the descriptor of the service to run.
     *
     * @param serviceName the service to run.
     * @throws RemoteException if a connection error occurs.
     */
    void setServiceName( TSServiceDescriptor serviceName ) throws RemoteException;

    /**
     * Returns the descriptor of the service to run.
     *
     * @return the service to run.
     * @throws RemoteException if a connection error occurs.
     */
    TSServiceDescriptor getServiceName() throws RemoteException;

    /**
     * Returns a new unique ID for a client's request.
     *
     * @return a unique ID.
     * @throws RemoteException if a connection error occurs.
     */
    Integer getID() throws RemoteException;

    /**
     * Stores the client's input data under the given ID and starts the service on it.
     *
     * @param id the request ID.
     * @param serviceData the input data.
     * @throws RemoteException if a connection error occurs.
     */
    void store( Integer id, String serviceData ) throws RemoteException;

    /**
     * Waits for and returns the output data of the given ID.
     *
     * @param id the request ID.
     * @return the output data.
     * @throws RemoteException if a connection error occurs.
     */
    String fetch( Integer id ) throws RemoteException;

    /**
     * Fetches the input data stored under the given ID.
     *
     * @param id the request ID.
     * @return the input data.
     * @throws RemoteException if a connection error occurs.
     */
    String fetchData( Integer id ) throws RemoteException;

    /**
     * Stores the output data under the given ID.
     *
     * @param id the request ID.
     * @param data the output data.
     * @throws RemoteException if a connection error occurs.
     */
    void storeData( Integer id, String data ) throws RemoteException;
}
