import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Client of the SOAP layout endpoint: calls runRemote of
 * http://localhost:8080/services/LayoutService with an input file and prints the answer.
 * Run: java -cp "target/classes:$(cat target/classpath.txt)" examples/SOAPClient.java sample-input.xml
 */
public class SOAPClient {
    public static void main(String[] args) throws Exception {
        Call call = (Call)new Service().createCall();
        call.setTargetEndpointAddress(new URL("http://localhost:8080/services/LayoutService"));
        call.setOperationName("runRemote");
        System.out.println(call.invoke(new Object[] {
            "com.ralrotro.service.layout.jlayout.server.GraphCopyLayoutServer",
            new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8")}));
    }
}
