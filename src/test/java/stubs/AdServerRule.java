package stubs;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the ad-server stand-in over a temporary folder, and waits for background work. */
public class AdServerRule extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public AdServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = new AdServer(folder.getRoot()).start();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /** Puts a file the server answers GETs of path with. */
    public File serve(String path, String content) throws IOException {
        return serve(path, content.getBytes(StandardCharsets.UTF_8));
    }

    public File serve(String path, byte[] content) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** Runs the main looper until condition holds, failing after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
