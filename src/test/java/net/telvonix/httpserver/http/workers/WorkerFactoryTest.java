package net.telvonix.httpserver.http.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.After;
import org.junit.Test;

import java.util.regex.Pattern;

/** WorkerFactory makes a new instance of the worker registered for the first pattern the whole request matches, else a SimpleWorkerDispatcher. */
public class WorkerFactoryTest {

    public static class PingWorker extends AbstractWorker {
    }

    private final Pattern pingPattern = Pattern.compile("GET /ping(\\?.*)? HTTP/1\\.[01]");

    @After
    public void unregister() {
        // the factory is process-wide, leave it as it was
        WorkerFactory.getInstance().removeWorker(pingPattern);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void returnsRegisteredWorkerOnMatchAndDispatcherOtherwise() throws Exception {
        WorkerFactory factory = WorkerFactory.getInstance();
        factory.addWorker(pingPattern, (Class<AbstractWorker>) (Class<?>) PingWorker.class);

        AbstractWorker first = factory.getWorker("GET /ping?x=1 HTTP/1.1");
        AbstractWorker second = factory.getWorker("GET /ping HTTP/1.0");
        assertEquals(PingWorker.class, first.getClass());
        assertEquals(PingWorker.class, second.getClass());
        assertNotSame(first, second);

        // only a substring matches, and an unknown path: both go to the dispatcher
        assertEquals(SimpleWorkerDispatcher.class, factory.getWorker("GET /ping HTTP/1.1 extra").getClass());
        assertEquals(SimpleWorkerDispatcher.class, factory.getWorker("GET /index.html HTTP/1.1").getClass());

        factory.removeWorker(pingPattern);
        assertEquals(SimpleWorkerDispatcher.class, factory.getWorker("GET /ping HTTP/1.1").getClass());
    }
}
