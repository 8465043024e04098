// Stand-in for Firebase's event Subscriber, which the connector's caller hands in.
package events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    interface EventHandler<T> {
        void handle(T event);
    }
}
