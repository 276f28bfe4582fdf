/*
 * Mutable bean whose getters and setters store values as given; id starts at zero and name at null
 * until they are set.
 */
package models;

/**
 * A defect that a rider can report, as the back end lists it.
 */
public class Defect {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
