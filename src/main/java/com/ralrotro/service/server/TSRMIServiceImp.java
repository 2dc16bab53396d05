package com.ralrotro.service.server;

import com.ralrotro.service.TSRMIService;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.util.TSLicenseManager;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Hashtable;

/**
 *  This class is the main class for the RMI service implementation.
 */
public class TSRMIServiceImp
        extends UnicastRemoteObject
        implements TSRMIService {
    /**
     * The server's name.
     */
    String serverName;

    /**
     * True -- if the implementation is run in verbose mode.
     */
    boolean verbose;

    /**
     * The host.
     */
    String host;

    /**
     *  The Inbox for data.
     */
    Hashtable inBox = new Hashtable( 10, 0.9f );

    /**
     *  The Outbox for data.
     */
    Hashtable outBox = new Hashtable( 10, 0.9f );

    static int idSeed = 0; // unique ID generator

    TSServiceDescriptor serviceName = null;

    /**
     * Instantiates the RMI implementation with the given server names.
     *
     * @param argv the command line parameter strings that configure
     * the service.
     * @throws RemoteException if connection error occurs
     */
    public TSRMIServiceImp( String[] argv ) throws RemoteException {
        super();
        verbose = false;
        // Prepare the default host and port values.
        try {
            host = InetAddress.getLocalHost().getHostName() + ":1099";
        } catch ( UnknownHostException e ) {
            throw new java.rmi.UnknownHostException( e.getMessage() );
        }

        serverName = null;

        // Process command line options.
        for ( int i = 0; i < argv.length; ++i ) {
            String arg = argv[i];
            if ( arg.charAt( 0 ) == '-' ) {
                if ( "-verbose".equals( arg ) ) {
                    verbose = true;
                } else if ( "-host".equals( arg ) ) {
                    if ( i + 1 < argv.length ) {
                        host = argv[++i];
                    }
                } else if ( "-help".equals( arg ) ) {
                    printHelpMessage( System.out );
                    System.exit( 0 );
                } else {
                    System.out.println( "Unrecognized parameter " + arg );
                } // if

            } else {
                serverName = arg;
            } // if
        } // for i
    }

    /**
     * Instantiates the RMI implementation with the given server/port names.
     *
     * @param argv the command line parameter strings that configure
     * the service.
     * @param port the port of the RMI service implementation.
     * @throws RemoteException if connection error occurs
     */
    public TSRMIServiceImp( String[] argv, int port ) throws RemoteException {
        super( port );
        verbose = false;
        // Prepare the default host and port values.
        try {
            host = InetAddress.getLocalHost().getHostName() + ":1099";
        } catch ( UnknownHostException e ) {
            throw new java.rmi.UnknownHostException( e.getMessage() );
        }

        serverName = null;

        // Process command line options.
        for ( int i = 0; i < argv.length; ++i ) {
            String arg = argv[i];
            if ( arg.charAt( 0 ) == '-' ) {
                if ( "-verbose".equals( arg ) ) {
                    verbose = true;
                } else if ( "-host".equals( arg ) ) {
                    if ( i + 1 < argv.length ) {
                        host = argv[++i];
                    }
                } else if ( "-serviceport".equals( arg ) ) {
                    // handled in main
                    ++i;
                } else if ( "-help".equals( arg ) ) {
                    printHelpMessage( System.out );
                    System.exit( 0 );
                } else {
                    System.out.println( "Unrecognized parameter " + arg );
                } // if

            } else {
                serverName = arg;
            } // if
        } // for

    }

    /**
     * Sets the name for the RMI service.
     *
     * @param serviceName the default service to run.
     */
    public void setServiceName( TSServiceDescriptor serviceName ) {
        this.serviceName = serviceName;
    }

    /**
     * Retrieves the name of this RMI service.
     *
     * @return the name of this RMI service.
     */
    public TSServiceDescriptor getServiceName() {
        return serviceName;
    }

    /**
     * Prints the help message.
     *
     * @param out the <code>PrintStream</code> for printing out the message.
     */
    protected void printHelpMessage( PrintStream out ) {
        out.println( "Use: java -Djava.security.policy=\"Service.policy\" com.ralrotro.service.server.TSRMIServiceImp [-verbose] [-host HOST] ServerName" );
        out.println();
        out.println( "\t-verbose:\tRequest detailed log of server activities." );
        out.println( "\t\t\tBy default the server operates in the quiet mode." );
        out.println( "\t-host:\t\tRequest the server to bind to the specified host." );
        out.println( "\t\t\tBy default the server binds to the local host on port 1099." );
        out.println( "\tServerName:\tThe name used by clients when binding to this server." );
    }

    /**
     * Fetches the data using the given key.
     *
     * @param id the key used to retrieve the data.
     * @return the data.
     */
    synchronized public String fetchData( Integer id ) {
        String data = (String)inBox.get( id );
        report( "Graph Manager data " + id + " fetched at " + new Date( System.currentTimeMillis() ) );
        inBox.put( id, new Long( System.currentTimeMillis() ) );
        return data;
    }

    /**
     * Store the given data in the specified location.
     *
     * @param id the key of the location where data gets stored.
     * @param data the data to store.
     */
    synchronized public void storeData( Integer id, String data ) {
        report( "Graph Manager data " + id + " deposited at " + new Date( System.currentTimeMillis() ) );
        outBox.put( id, data );
        notifyAll(); // notify any/all waiting threads
    }

    /**
     * Waits until the given ID arrives in the outbox hashtable.
     *
     * @param id the ID to wait on.
     */
    synchronized public void waitForID( Integer id ) {
        while ( !outBox.containsKey( id ) ) {
            report( "Request " + id + " suspended at " + new Date( System.currentTimeMillis() ) );
            try {
                wait();
            } catch ( InterruptedException e ) {
            }
        }
        report( "Request " + id + " ready at " + new Date( System.currentTimeMillis() ) );
        report( null );
    }

    /**
     * Retrieves a unique ID.
     *
     * @return a unique ID.
     */
    public Integer getID()
            throws RemoteException {

        Integer id;
        synchronized ( TSRMIServiceImp.class ) {
            id = new Integer( idSeed++ );
        }
        return id;
    }

    /**
     * Store the graph manager data in the specified location.
     *
     * @param id the key of the location where data gets stored.
     * @param serviceData the graph manager data to store.
     */
    public void store( Integer id, String serviceData )
            throws RemoteException {
        report( "Client data received at " + new Date( System.currentTimeMillis() ) );
        inBox.put( id, serviceData );

        // start helper thread
        TSRMIHelper helper = getServerHelper( id );
        Thread runner = new Thread( helper );
        runner.setDaemon( true ); // mark it is background thread
        runner.start(); // start it
    }

    /**
     * Retrieves the server helper for the RMI service.
     *
     * @param id the service client ID.
     * @return the server helper for the RMI service.
     */
    public TSRMIHelper getServerHelper( Integer id ) {
        return new TSRMIHelper( this, id );
    }

    /**
     * Fetches the output data using the given key.
     *
     * @param id the key used to retrieve the output data.
     * @return the output data.
     */
    public String fetch( Integer id )
            throws RemoteException {
        report( "Client data requested at " + new Date( System.currentTimeMillis() ) );

        // wait until output data is available
        if ( !outBox.containsKey( id ) ) {
            if ( !inBox.containsKey( id ) )
                throw new RemoteException( "Unknown ID: " + id );
            waitForID( id );
            if ( !outBox.containsKey( id ) )
                throw new RemoteException( "Missing data for ID: " + id );
        }

        String data = (String)outBox.get( id );

        // clean up
        inBox.remove( id );
        outBox.remove( id );

        return data;
    }

    /**
     * Retrieves the server name.
     *
     * @return the server name.
     */
    public String getName() {
        return serverName;
    }

    /**
     * Reports the given message on the standard (default) output.
     *
     * @param message the message to report.
     */
    public void report( String message ) {
        report( System.out, message );
    }

    /**
     * Reports the message on the specified stream.
     * 
     * This method employs the <code>isVerbose</code> flag and only
     * reports if the runtime flag (set from the command line) suggests.
     *
     * @param out the specified stream.
     * @param message the message to report.
     * @see #isVerbose
     */
    public void report( PrintStream out, String message ) {
        if ( isVerbose() ) {
            if ( message != null && message.length() > 0 ) {
                out.println( getName() + ": " + message );
            } else {
                out.println();
            }
        }
    }

    /**
     * Obtains the ':'-separated host name description
     * to used when registering server-side name.
     *
     * @return the host name or IP address optionally
     * followed by the port number.
     */
    public String getHost() {
        return host;
    }

    /**
     * Answers the question of whether this server should run in
     * the verbose (true) or quiet (false) mode.  The corresponding
     * code on the command line is "-verbose" (true).
     * Default is the quiet (false) mode.
     *
     * @return true if the server should report its states as it serves
     * the clients.
     */
    public boolean isVerbose() {
        return verbose;
    }

    /**
     * This is the main method to run this RMI service.
     *
     * @param argv the command line parameters.
     */
    public static void main( String[] argv ) {
        // Establish the security manager.
        System.setSecurityManager( new RMISecurityManager() );

        int servicePort = 0;
        for ( int i = 0; i < argv.length; ++i ) {
            if ( "-serviceport".equals( argv[i] ) ) {
                servicePort = Integer.parseInt( argv[++i] );
                break;
            }
        }

        TSLicenseManager.initTSSLicensing();

        // Register the service under the specified name.
        try {
            TSRMIServiceImp server = null;

            if ( !System.getProperty( "java.version" ).startsWith( "1.1" ) )
                // 1.2 version, use this constructor
                server = new TSRMIServiceImp( argv, servicePort );
            else
                // 1.1, use this constructor
                server = new TSRMIServiceImp( argv );

            System.out.println( "Binding to " + server.getHost() );
            Naming.rebind( "//" + server.getHost() + "/" + server.getName(), server );
            server.report( "bound in registry" );
        } catch ( Exception ex ) {
            System.out.println( "Error: " + ex.getMessage() );
            ex.printStackTrace();
        }

    }
}
