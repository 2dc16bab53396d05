package com.ralrotro.service.server;

import com.ralrotro.service.TSRMIService;
import com.ralrotro.service.TSService;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.service.TSServiceException;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

/**
 *  This is RMI service helper class, which derives from Runnable.
 *  Instances of this class get invoked on the server side to
 *  run the RMI service.
 */
public class TSRMIHelper implements Runnable {
    String serviceData;
    String outputDataString = "";
    Integer id;
    TSRMIService caller;
    private TSServiceDescriptor serviceName;

    /**
     * Construct the <code>TSRMIHelper</code> with the service caller and ID.
     *
     * @param caller the calling service.
     * @param id the caller's ID.
     */
    public TSRMIHelper( TSRMIService caller, Integer id ) {
        this.id = id;
        this.caller = caller;
        try {
            serviceName = this.caller.getServiceName();
        } catch ( RemoteException e ) {
        }
    }

    /**
     * Runs the service.
     */
    public void run() {
        synchronized ( caller ) {
            // fetch graph manager and service
            // from the inbox
            fetchGraphData();

            try {
                TSService service = Class.forName( serviceName.getServiceClassName(), false, TSRMIHelper.class.getClassLoader() ).asSubclass( TSService.class ).getConstructor().newInstance();
                // run service
                outputDataString = service.runRemote( serviceData );

            } catch ( InstantiationException e ) {
                throw new TSServiceException( 80, e.getMessage() );
            } catch ( IllegalAccessException e ) {
                throw new TSServiceException( 81, e.getMessage() );
            } catch ( ClassNotFoundException e ) {
                throw new TSServiceException( 80, e.getMessage() );
            } catch ( NoSuchMethodException e ) {
                throw new TSServiceException( 80, e.getMessage() );
            } catch ( InvocationTargetException e ) {
                throw new TSServiceException( 80, e.getMessage() );
            } finally {
                // store output data in out box
                storeGraphData();
            }
        }
    }

    /**
     * Fetches the graph data from RMI.
     *
     * @see #run()
     */
    public void fetchGraphData() {
        try {
            serviceData = caller.fetchData( id );
        } catch ( RemoteException e ) {
            e.printStackTrace();
            throw new TSServiceException( 81, e.getMessage() );
        }
    }

    /**
     * Returns the service data.
     *
     * @return the service data.
     */
    public String getServiceData() {
        return serviceData;
    }

    /**
     * Stores the graph data.
     *
     * @see #run()
     */
    public void storeGraphData() {
        try {
            caller.storeData( id, outputDataString );
        } catch ( RemoteException e ) {
            e.printStackTrace();
            throw new TSServiceException( 81, e.getMessage() );
        }
    }

}
