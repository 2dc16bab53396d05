/*
 * Starts each remote front end on localhost and sends it sample-input.xml. The front ends are an
 * RMI server bound in a registry created on a free port, and a Jetty server hosting
 * src/main/webapp with a servlet at /layout and a SOAP endpoint at /services/LayoutService.
 * Answers come back as XML output strings, which errorCode and options parse with the JDK DOM
 * parser. Each test stops or unexports what it started in a finally block. Each also checks how an
 * unknown service class surfaces: as error 80 over RMI, as HTTP 500 from the servlet, and as a
 * fault naming TSServiceException over SOAP.
 */
package com.ralrotro.service.server;

import com.ralrotro.service.TSRMIService;
import com.ralrotro.service.TSServiceDescriptor;
import com.ralrotro.service.TSServiceException;
import com.ralrotro.service.layout.jlayout.LayoutServiceSupport;
import com.ralrotro.service.layout.jlayout.server.GraphCopyLayoutServer;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The three remote front ends, each run from its start on this machine: the sample input goes
 * in, and the service's answer (the licence stand-in refuses: errorCode 4) comes back.
 */
public class RemoteServersTest {
    static String sampleInput() throws Exception {
        return new String(Files.readAllBytes(Paths.get("sample-input.xml")), StandardCharsets.UTF_8);
    }

    /**
     * Reads the errorCode output option from an output string.
     */
    static int errorCode(String output) throws Exception {
        // Returns the value of the first option named errorCode. If there is none, it fails the
        // test with the whole output.
        NodeList options = options(output);
        for (int i = 0; i < options.getLength(); i++) {
            Element option = (Element)options.item(i);
            if ("errorCode".equals(option.getAttribute("name"))) {
                return Integer.parseInt(option.getAttribute("value"));
            }
        }
        throw new AssertionError("no errorCode in " + output);
    }

    static NodeList options(String output) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(output.getBytes(StandardCharsets.UTF_8)))
            .getElementsByTagName("option");
    }

    static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return so the registry
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * The timeout stops the test if an RMI call blocks.
     */
    @Test(timeout = 60000)
    public void rmiServerRunsTheServiceForAClient() throws Exception {
        int port = freePort();
        // The registry runs in this JVM on the chosen port.
        Registry registry = LocateRegistry.createRegistry(port);
        // the port number after -serviceport is not taken for the server name
        TSRMIServiceImp server = new TSRMIServiceImp(
            new String[] {"-host", "localhost:" + port, "LayoutServer", "-serviceport", "0"}, 0);
        try {
            // rebind replaces any existing binding. The name is built from the host and name the
            // server parsed from its arguments.
            Naming.rebind("//" + server.getHost() + "/" + server.getName(), server);

            TSRMIService client = (TSRMIService)Naming.lookup("//localhost:" + port + "/LayoutServer");
            // The client protocol is to choose the service, take a request id, store the input
            // under it and fetch the answer for the same id.
            client.setServiceName(LayoutServiceSupport.DEFAULT);
            Integer id = client.getID();
            client.store(id, sampleInput());
            assertEquals(4, errorCode(client.fetch(id)));

            // without a graph manager the service writes nothing, not even an error code
            id = client.getID();
            client.store(id, "<service/>");
            assertEquals(0, options(client.fetch(id)).getLength());

            // an unknown service class is error 80
            server.setServiceName(new TSServiceDescriptor("no.such.Service", null, null));
            try {
                // fail runs only if the helper returns without throwing.
                new TSRMIHelper(server, client.getID()).run();
                fail();
            } catch (TSServiceException e) {
                assertEquals(80, e.getErrorCode());
            }
            // the client waiting for that request gets an empty answer instead of waiting forever
            id = client.getID();
            client.store(id, "<service/>");
            assertEquals("", client.fetch(id));
        } finally {
            // Forced unexport drops the server and the registry even with calls pending, which
            // frees the port.
            UnicastRemoteObject.unexportObject(server, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }

    @Test
    public void servletAndSoapEndpointRunTheServiceInJetty() throws Exception {
        // Port 0 again. The real port is read from the connector after start.
        Server jetty = new Server(new InetSocketAddress("localhost", 0));
        WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
        // Parent loader priority makes the webapp load classes from the test classpath first.
        webapp.setParentLoaderPriority(true);
        jetty.setHandler(webapp);
        jetty.start();
        try {
            String base = "http://localhost:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort();

            assertEquals(4, errorCode(postToServlet(base, LayoutServiceSupport.DEFAULT)));
            try {
                postToServlet(base, new TSServiceDescriptor("no.such.Service", null, null));
                fail();
            } catch (java.io.IOException e) {
                // The IOException for the error status carries the code 500 in its message.
                assertTrue(e.getMessage().contains("500"));
            }

            // A dynamic Axis call: runRemote takes the service class name and the input string.
            Call call = (Call)new Service().createCall();
            call.setTargetEndpointAddress(new URL(base + "/services/LayoutService"));
            call.setOperationName("runRemote");
            String output = (String)call.invoke(
                new Object[] {GraphCopyLayoutServer.class.getName(), sampleInput()});
            assertEquals(4, errorCode(output));
            try {
                call.invoke(new Object[] {"no.such.Service", sampleInput()});
                fail();
            } catch (AxisFault e) {
                assertTrue(e.getFaultString().contains("TSServiceException"));
            }
        } finally {
            jetty.stop();
        }
    }

    /**
     * Posts the serialized descriptor and the sample input, as the servlet's clients do.
     */
    static String postToServlet(String base, TSServiceDescriptor descriptor) throws Exception {
        // The request body is two Java-serialized objects, the descriptor then the input, and the
        // reply is one serialized String.
        HttpURLConnection connection = (HttpURLConnection)new URL(base + "/layout").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Closing the object stream ends the request body before the response is read.
        try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
            out.writeObject(descriptor);
            out.writeObject(sampleInput());
        }
        try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
            return (String)in.readObject();
        }
    }
}
