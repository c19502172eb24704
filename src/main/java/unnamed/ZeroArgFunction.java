package unnamed;

public interface ZeroArgFunction<R> {
    R invoke();
}
