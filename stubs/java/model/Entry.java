// Stand-in for a named catalog entry (renamed model.Entry).
package model;

public final class Entry {
    public final String name;

    public Entry(String name) {
        this.name = name;
    }
}
