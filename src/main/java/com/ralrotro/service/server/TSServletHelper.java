package com.ralrotro.service.server;

import com.ralrotro.service.TSService;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.service.TSServiceException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 *  This class is the helper class for the HTTP servlet for executing service
 *  layout  method.  This class is used by the main servlet class,
 *  TSServletServiceServer.
 *
 */
public class TSServletHelper {
    String serviceData;
    String outputDataString;
    TSServletServiceServer server;

    private InputStream  inStream;
    private OutputStream outStream;

    private int debugLevel = 0;

    /**
     * Instantiates a new servlet helper object with specified servlet, and
     * its input and output streams.
     *
     * @param server the servlet for performing layout service commands on behalf
     * of the client.
     * @param inStream the input stream of the HTTP servlet.
     * @param outStream the output stream of the HTTP servlet.
     */
    public TSServletHelper( TSServletServiceServer server, InputStream inStream,
            OutputStream outStream ) {
        this.server = server;
        this.inStream = inStream;
        this.outStream = outStream;
    }

    /**
     * Execute the specified method on this servlet.
     *
     * @throws java.io.IOException if cannot retrieve the service data.
     */
    public void run() throws IOException {
        // fetch graph manager and service
        // from the input stream
        fetchGraphData();

        // run service
        try {
            TSService service = Class.forName( server.getServiceName().getServiceClassName(), false, TSServletHelper.class.getClassLoader() ).asSubclass( TSService.class ).getConstructor().newInstance();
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
        }

        // write output data to the output stream
        storeGraphData();
    }

    /**
     * Retrieves the graph manager data and service to execute on the servlet.
     *
     * @exception java.io.IOException if reading from the input stream fails.
     */
    public void fetchGraphData() throws IOException {
        try {
            ObjectInputStream inputStream = new ObjectInputStream( inStream );
            inputStream.setObjectInputFilter( ObjectInputFilter.Config.createFilter( "com.ralrotro.**;java.lang.*;java.util.*;!*" ) );
            TSServiceDescriptor serviceName = (TSServiceDescriptor)inputStream.readObject();
            server.setServiceName( serviceName );
            serviceData = (String)inputStream.readObject();
        } catch ( ClassNotFoundException e ) {
            e.printStackTrace();
            throw new TSServiceException( 80, e.getMessage() );
        }

        // for debugging, write fetched data to a file
        if ( debugLevel > 0 ) {
            ObjectOutputStream os = new ObjectOutputStream( new FileOutputStream( "fetchData.out" ) );
            os.writeObject( serviceData );
            os.flush();
            os.close();
        }
    }

    /**
     * Get the graph manager data executed on the servlet.
     *
     * @return the graph manager data.
     */
    public String getServiceData() {
        return serviceData;
    }

    /**
     * Store the graph data from the servlet to it's outputstream.
     *
     * @exception java.io.IOException if writing to the output stream fails.
     */
    public void storeGraphData() throws IOException {
        // for debugging, write output data to a file
        if ( debugLevel > 0 ) {
            ObjectOutputStream os = new ObjectOutputStream( new FileOutputStream( "storeData.out" ) );
            os.writeObject( outputDataString );
            os.flush();
            os.close();
        }

        ObjectOutputStream os2 = new ObjectOutputStream( outStream );
        os2.writeObject( outputDataString );
        os2.flush();
    }

}
