/*
 * Holds one listed file as final fields, set once at construction and read directly.
 */
package unnamed;

/** One entry of a json_info list: a file's path under the target folder and its size in bytes. */
public final class ApkEntry {
    public final String name;
    public final long size;

    public ApkEntry(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
