package unnamed;

/** The progress callback that copyInstallApk requires: passes each percentage on to progress. */
public final class ProgressCallback implements OneArgFunction<Integer, UnitHolder> {
    private final OneArgFunction<? super Integer, ?> progress;

    public ProgressCallback(OneArgFunction<? super Integer, ?> progress) {
        this.progress = progress;
    }

    @Override
    public UnitHolder invoke(Integer percent) {
        progress.invoke(percent);
        return UnitHolder.INSTANCE;
    }
}
