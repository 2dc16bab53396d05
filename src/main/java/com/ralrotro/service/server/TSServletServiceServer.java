package com.ralrotro.service.server;

import com.ralrotro.service.TSServiceDescriptor;

import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  This class is the main HTTP servlet of the layout service. Each POST
 *  request carries the serialized service descriptor and input string;
 *  a <code>TSServletHelper</code> runs the service and writes the output
 *  string back.
 */
public class TSServletServiceServer extends HttpServlet {
    /**
     * The service to run.
     */
    TSServiceDescriptor serviceName = null;

    /**
     * Runs the service on the data of the request.
     *
     * @param request the HTTP request holding the service data.
     * @param response the HTTP response receiving the output data.
     * @throws IOException if reading or writing the data fails.
     */
    protected void doPost( HttpServletRequest request,
            HttpServletResponse response ) throws IOException {
        response.setContentType( "application/octet-stream" );
        new TSServletHelper( this, request.getInputStream(), response.getOutputStream() ).run();
    }

    /**
     * Sets the service to run.
     *
     * @param serviceName the service to run.
     */
    public void setServiceName( TSServiceDescriptor serviceName ) {
        this.serviceName = serviceName;
    }

    /**
     * Retrieves the service to run.
     *
     * @return the service to run.
     */
    public TSServiceDescriptor getServiceName() {
        return serviceName;
    }
}
