package unnamed;

/** The one value that functions with nothing to return hand back. */
public final class UnitHolder {
    public static final UnitHolder INSTANCE = new UnitHolder();

    private UnitHolder() {
    }
}
