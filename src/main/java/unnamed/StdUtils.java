package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class StdUtils {
    private StdUtils() {
    }

    /**
     * Closes in a finally block. A failure while closing is added to cause as suppressed, so the
     * first error is the one that surfaces; with no cause it is thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }

    public static boolean contains(String[] array, String value) {
        for (String element : array) {
            if (NullChecks.areEqual(element, value)) return true;
        }
        return false;
    }
}
