package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The start file and everything under it, in the order that direction gives. */
public final class FileWalk implements Iterable<File> {
    private final File start;

    /** BOTTOM_UP is the only direction there is. */
    public FileWalk(File start, WalkDirection direction) {
        this.start = start;
    }

    @Override
    public Iterator<File> iterator() {
        List<File> files = new ArrayList<>();
        addBottomUp(start, files);
        return files.iterator();
    }

    private static void addBottomUp(File file, List<File> files) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                addBottomUp(child, files);
            }
        }
        files.add(file);
    }
}
