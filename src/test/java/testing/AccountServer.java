package testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** The stand-in account server of stubs/, run on a free port; its console gives the verification codes. */
public class AccountServer implements AutoCloseable {
    private final Process process;
    private final BufferedReader console;
    public final String url;

    public AccountServer() throws IOException {
        process = new ProcessBuilder("python3", "stubs/account_server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        console = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = console.readLine();
        url = first.substring(first.indexOf("http"));
    }

    /** The next code that the server texts to this number. */
    public String nextCode(String mobile) throws IOException {
        for (String line; (line = console.readLine()) != null; )
            if (line.contains(" " + mobile + " "))
                return line.substring(line.lastIndexOf('=') + 1);
        throw new IOException("the account server has stopped");
    }

    @Override
    public void close() {
        process.destroy();
    }
}
