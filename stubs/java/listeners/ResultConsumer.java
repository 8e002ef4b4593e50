// Stand-in for a library result consumer (renamed listeners.ResultConsumer): only the members this project calls.
package listeners;

public interface ResultConsumer {
    void invoke(Object result);
}
