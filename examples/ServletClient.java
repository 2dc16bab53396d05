import com.ralrotro.service.layout.jlayout.LayoutServiceSupport;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Client of the layout servlet: posts the service descriptor and an input file to
 * http://localhost:8080/layout and prints the answer.
 * Run: java -cp target/classes examples/ServletClient.java sample-input.xml
 */
public class ServletClient {
    public static void main(String[] args) throws Exception {
        HttpURLConnection connection =
            (HttpURLConnection)new URL("http://localhost:8080/layout").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (ObjectOutputStream out = new ObjectOutputStream(connection.getOutputStream())) {
            out.writeObject(LayoutServiceSupport.DEFAULT);
            out.writeObject(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        }
        try (ObjectInputStream in = new ObjectInputStream(connection.getInputStream())) {
            System.out.println(in.readObject());
        }
    }
}
