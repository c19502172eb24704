package unnamed;

public enum WalkDirection {
    /** A folder's contents come before the folder itself. */
    BOTTOM_UP
}
