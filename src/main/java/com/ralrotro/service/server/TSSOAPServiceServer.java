/*
 * Creates a TSService by class name through reflection and forwards remote calls to it. runRemote
 * first builds a new instance from the given class name, then hands it the input string and
 * returns its result. getTextDescription reuses the instance held in the shared field, so it needs
 * an earlier runRemote or setServiceName call, else it fails with error code 80.
 */
package com.ralrotro.service.server;

import com.ralrotro.service.TSService;
import com.ralrotro.service.TSServiceException;
import com.ralrotro.util.TSLicenseManager;

import java.lang.reflect.InvocationTargetException;

public class TSSOAPServiceServer {
    /**
     * Null until setServiceName succeeds; each later call replaces it with a new instance.
     */
    private TSService service;

    private int debugLevel = 0;

    public TSSOAPServiceServer () {
        super ();
        service   = null;
    }

    public String runRemote (String serviceName, String inputString) {
        TSLicenseManager.initTSSLicensing();
        // A fresh instance is built on every call, so nothing carries over from earlier requests.
        this.setServiceName (serviceName);
        Object storeObject = null;

        if (debugLevel > 0) {
            System.out.println ("TSSOAPServiceServer.runRemote debug: Called with input string:\n" + inputString);
        }

        if (service != null) {
            return service.runRemote (inputString);
        }

        throw new TSServiceException (80, "Service type was not set.");
    }

    public String getTextDescription () {
        if (debugLevel > 0) {
            System.out.println ("TSISOAPServiceProxy debug: About to redirect getTextDescription call to actual service.");
        }
        if (service == null) {
            throw new TSServiceException (80, "Service type was not set.");
        }
        String toReturn = service.getTextDescription ();
        if (debugLevel > 0) {
            System.out.println ("TSSOAPServiceServer debug: Have returned from getTextDescription call, value is:\n" + toReturn);
        }
        return toReturn;
    }

    public void setServiceName (String id) {
        try {
            // The named class needs a public no-argument constructor and must implement TSService;
            // asSubclass throws ClassCastException otherwise, which is not caught here.
            service = Class.forName (id, false, TSSOAPServiceServer.class.getClassLoader ()).asSubclass (TSService.class).getConstructor().newInstance ();
        } catch (InstantiationException e) {
            // Error code 81 marks access failures; every other reflection failure maps to 80.
            throw new TSServiceException (80, e.getMessage ());
        } catch (IllegalAccessException e) {
            throw new TSServiceException (81, e.getMessage ());
        } catch (ClassNotFoundException e) {
            throw new TSServiceException (80, e.getMessage ());
        } catch (NoSuchMethodException e) {
            throw new TSServiceException (80, e.getMessage ());
        } catch (InvocationTargetException e) {
            throw new TSServiceException (80, e.getMessage ());
        }
    }
}
