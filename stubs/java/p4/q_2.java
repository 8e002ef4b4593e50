// Stand-in for a Pigeon void-result callback (R8 name p4.q_2): told the call failed or succeeded.
package p4;

public interface q_2 {
    void b(Throwable error);

    void onSuccess(Object value);
}
