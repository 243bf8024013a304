package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app in its host: Robolectric runs only inside its JUnit runner, so the session is run as one. */
public final class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
