/*
 * Starts the Python script as a child process before each test and reads its standard output line
 * by line. The first line supplies the server URL for Config.SERVER, and later lines carry the
 * codes that nextCode reads.
 */
package testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

import sz.floody.app.global.Config;

/** The stand-in account server of stubs/ on a free port, the app's Config.SERVER; its console gives the codes. */
public class AccountServer extends ExternalResource {
    private Process process;
    private BufferedReader console;

    @Override
    protected void before() throws IOException {
        // The error stream is discarded, so nothing has to drain it. Standard output stays open
        // for console.
        process = new ProcessBuilder("python3", "stubs/account_server.py", "0")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        console = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the script prints its first line. That line must contain "http"; everything
        // from there on becomes Config.SERVER.
        String first = console.readLine();
        Config.SERVER = first.substring(first.indexOf("http"));
    }

    /** The next code that the server texts to this number. */
    public String nextCode(String mobile) throws IOException {
        // Reads forward and consumes every line, including lines for other numbers. The spaces
        // around the mobile stop a longer number that contains it from matching. The code is the
        // text after the last '=', so a line ending "=4821" gives "4821".
        for (String line; (line = console.readLine()) != null; )
            if (line.contains(" " + mobile + " "))
                return line.substring(line.lastIndexOf('=') + 1);
        // End of stream means the process's output has closed.
        throw new IOException("the account server has stopped");
    }

    @Override
    protected void after() {
        // The process ends after each test, so the next test starts a new one.
        process.destroy();
    }
}
