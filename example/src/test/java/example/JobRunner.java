package example;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.raldevik.msglog.MsgTrafficLogWriter;

/** Starts a job as a user starts it, with example/run under the agent, and reads what its appenders wrote. */
public abstract class JobRunner {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the last run wrote to stderr: the agent's logging. */
    protected File err;

    /** JVM options of the runs (NANO_JAVA_OPTS): the agent's switches, for instance. */
    protected String javaOpts;

    protected String run(String config, String policyUrl, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList("bash", "run"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(false);
        builder.environment().put("NANO_OUT", tmp.getRoot().getPath());
        builder.environment().remove("AP_NANO_CONFIG_URL");
        if (javaOpts != null) {
            builder.environment().put("NANO_JAVA_OPTS", javaOpts);
        }
        if (config != null) {
            builder.environment().put("AP_NANO_CONFIG", config);
        }
        if (policyUrl != null) {
            builder.environment().put("AP_NANO_CONFIG_URL", policyUrl);
        }
        err = tmp.newFile();
        builder.redirectError(err);
        Process process = builder.start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    protected List<?> messageLog() throws Exception {
        return MsgTrafficLogWriter.readEntries(new File(tmp.getRoot(), "messages/nanoagent.msglog"));
    }

    protected File config(String from, String to) throws Exception {
        File file = tmp.newFile();
        String text = new String(Files.readAllBytes(new File("apobserver.configuration").toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
