// Stand-in for Firebase Measurement's trigger-registration state (not served).
package measurement;

import android.util.SparseArray;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.function.Consumer;

public class MeasurementSession {
    public final Object host;
    public final MeasurementWorker worker;
    public boolean registeringTrigger;
    public boolean backgroundRestricted;
    public int retryDelaySeconds = 1;
    public DelayedTask retryTask;
    /** Registers one trigger with the platform's measurement manager; null when there is none. */
    public Consumer<TriggerUri> registrar;
    private final PriorityQueue<TriggerUri> pending = new PriorityQueue<>(Comparator.comparingLong(t -> t.timestamp));
    private final Store store = new Store();

    public MeasurementSession(MeasurementHost host, MeasurementWorker worker) {
        this.host = host;
        this.worker = worker;
    }

    public void checkOnWorkerThread() {
        worker.checkOnWorkerThread();
    }

    public Logger logger() {
        return ((MeasurementHost) host).logger;
    }

    public Store store() {
        return store;
    }

    public Queue<TriggerUri> pendingTriggers() {
        return pending;
    }

    /** Hands the oldest pending trigger to the registrar unless one is being registered. */
    public void registerNextTrigger() {
        checkOnWorkerThread();
        if (registeringTrigger || registrar == null) return;
        TriggerUri next = pending.poll();
        if (next == null) return;
        registeringTrigger = true;
        registrar.accept(next);
    }

    /** Trigger sources already handled, with their timestamps. */
    public static class Store {
        private SparseArray<Long> sources = new SparseArray<>();

        public synchronized SparseArray<Long> getTriggerUriSources() {
            return sources.clone();
        }

        public synchronized void setTriggerUriSources(SparseArray<Long> array) {
            sources = array;
        }
    }
}
