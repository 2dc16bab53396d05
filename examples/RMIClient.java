import com.ralrotro.service.TSRMIService;
import com.ralrotro.service.layout.jlayout.LayoutServiceSupport;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;

/**
 * Client of the RMI layout server: sends an input file to //localhost:1099/LayoutServer and
 * prints the answer. Run: java -cp target/classes examples/RMIClient.java sample-input.xml
 */
public class RMIClient {
    public static void main(String[] args) throws Exception {
        TSRMIService server = (TSRMIService)Naming.lookup("//localhost:1099/LayoutServer");
        server.setServiceName(LayoutServiceSupport.DEFAULT);
        Integer id = server.getID();
        server.store(id, new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        System.out.println(server.fetch(id));
    }
}
