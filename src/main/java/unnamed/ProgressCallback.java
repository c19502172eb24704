package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** The progress callback that copyInstallApk requires: passes each percentage on to progress. */
public final class ProgressCallback implements Function1<Integer, Unit> {
    private final Function1<? super Integer, ?> progress;

    public ProgressCallback(Function1<? super Integer, ?> progress) {
        this.progress = progress;
    }

    @Override
    public Unit invoke(Integer percent) {
        progress.invoke(percent);
        return Unit.INSTANCE;
    }
}
