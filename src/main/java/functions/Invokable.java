package functions;

/** An operation that runs with no argument and gives a value. */
public interface Invokable {
    Object invoke();
}
